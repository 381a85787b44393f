/*
 * Runs a torch blink loop on a thread the caller supplies, picking the cameras once per run from
 * AppDataPrefs. run() alternates switching the torch on and off with pauses, and always switches
 * it off in finally, even after an error. stop() may be called from any thread: it sets stopped
 * and wakes a pending pause through the shared lock, so the loop ends within one step. setOnLength
 * and setOffLength take effect at the next pause. create() and getInstance() share one static
 * task, so a caller can stop whatever flash is current.
 */
package flash;

import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.util.Log;

import com.valsalix.flashalerts.ultis.AppDataPrefs;

import java.util.ArrayList;
import java.util.List;

/**
 * Flashes the torch: on for onLength ms, off for offLength ms, times times, or until stop() when
 * times is 0. The cameras come from AppDataPrefs.getManagerFlash(): 0 every camera with a flash,
 * 1 the front one, 2 the back one. The last task created is the shared one.
 */
public class FlashTask implements Runnable {
    private static FlashTask instance;

    private final Context context;
    private volatile int onLength;
    private volatile int offLength;
    private final int times;
    private final boolean call;
    /**
     * running is true while run() executes. stopped is set once and never cleared, so a stopped
     * task runs no more cycles even if run again.
     */
    private volatile boolean running;
    private volatile boolean stopped;
    private final Object lock = new Object();

    private FlashTask(Context context, int onLength, int offLength, int times, boolean call) {
        // Keeping the application context means the static instance holds no activity.
        this.context = context.getApplicationContext();
        this.onLength = onLength;
        this.offLength = offLength;
        this.times = times;
        this.call = call;
    }

    public static synchronized FlashTask create(Context context, int onLength, int offLength, int times, boolean call) {
        instance = new FlashTask(context, onLength, offLength, times, call);
        return instance;
    }

    /**
     * Before any create() this is an idle task, so stop() on it is harmless.
     */
    public static synchronized FlashTask getInstance(Context context) {
        if (instance == null) {
            instance = new FlashTask(context, 0, 0, 0, false);
            instance.stopped = true;
        }
        return instance;
    }

    @Override
    public void run() {
        CameraManager cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        // Starts as an empty list so the finally block can still run if the camera lookup throws.
        List<String> cameras = new ArrayList<>();
        running = true;
        try {
            cameras = flashCameras(cameraManager, AppDataPrefs.getInstance(context).getManagerFlash());
            // When times is 0 the loop runs until stopped. Otherwise, for example, times 3 gives
            // three cycles, each of onLength ms on plus offLength ms off.
            for (int i = 0; !stopped && (times == 0 || i < times); i++) {
                setTorch(cameraManager, cameras, true);
                pause(onLength);
                setTorch(cameraManager, cameras, false);
                pause(offLength);
            }
        } catch (CameraAccessException | RuntimeException e) {
            Log.e("FlashTask", "flash failed", e);
        } finally {
            try {
                setTorch(cameraManager, cameras, false);
            } catch (CameraAccessException | RuntimeException e) {
                Log.e("FlashTask", "torch off failed", e);
            }
            running = false;
        }
    }

    private static List<String> flashCameras(CameraManager cameraManager, int mode) throws CameraAccessException {
        List<String> cameras = new ArrayList<>();
        for (String id : cameraManager.getCameraIdList()) {
            CameraCharacteristics characteristics = cameraManager.getCameraCharacteristics(id);
            Boolean hasFlash = characteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
            Integer facing = characteristics.get(CameraCharacteristics.LENS_FACING);
            // Mode 0 takes every camera, 1 only front-facing ones, and any other value only
            // back-facing ones. A camera whose facing is unknown qualifies only in mode 0.
            boolean wanted = mode == 0
                    || (mode == 1 && facing != null && facing == CameraCharacteristics.LENS_FACING_FRONT)
                    || (mode != 0 && mode != 1 && facing != null && facing == CameraCharacteristics.LENS_FACING_BACK);
            // A missing flash-availability entry counts as no flash.
            if (wanted && Boolean.TRUE.equals(hasFlash)) {
                cameras.add(id);
            }
        }
        return cameras;
    }

    private static void setTorch(CameraManager cameraManager, List<String> cameras, boolean on) throws CameraAccessException {
        for (String id : cameras) {
            cameraManager.setTorchMode(id, on);
        }
    }

    private void pause(int ms) {
        synchronized (lock) {
            // stop() takes the same lock, so testing stopped here means a stop issued between the
            // loop test and this wait is not missed.
            if (stopped) {
                return;
            }
            try {
                // wait(0) would block until notified, so a zero length becomes a 1 ms wait.
                lock.wait(Math.max(ms, 1));
            } catch (InterruptedException e) {
                // An interrupt ends the loop the same way stop() does.
                stopped = true;
            }
        }
    }

    public void stop() {
        synchronized (lock) {
            stopped = true;
            lock.notifyAll();
        }
    }

    public boolean isRunning() {
        // Turns false as soon as stop() is called, even while run() is still switching the torch
        // off.
        return running && !stopped;
    }

    public void setOnLength(int onLength) {
        this.onLength = onLength;
    }

    public void setOffLength(int offLength) {
        this.offLength = offLength;
    }
}
