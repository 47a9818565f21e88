/*
 * Reports whether any camera on the device has a back-facing lens, by asking the camera2
 * CameraManager for each camera id's lens direction.
 */
package pl.com.rennemex.android;

import android.content.Context;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;

import java.util.Objects;

public final class Camera {
    public static boolean hasBackFacingCamera(Context context) {
        CameraManager manager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        // A missing camera service or any exception while reading ids or characteristics yields
        // false; Objects.equals also copes with a null lens value.
        try {
            if (manager != null)
                for (String id : manager.getCameraIdList())
                    if (Objects.equals(manager.getCameraCharacteristics(id).get(CameraCharacteristics.LENS_FACING), CameraCharacteristics.LENS_FACING_BACK))
                        return true;
        } catch (Exception e) {
        }
        return false;
    }
}
