/*
 * Stand-in for the outside permissions library (pub.devrel:easypermissions 1.x/2.x, not served;
 * 3.x needs androidx). Marks a method without arguments that EasyPermissions.onRequestPermissionsResult
 * calls again once every permission asked for under the request code `value` is granted.
 */
package pub.devrel.easypermissions;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface AfterPermissionGranted {

    int value();
}
