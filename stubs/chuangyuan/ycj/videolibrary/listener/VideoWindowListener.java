/*
 * Stand-in for the outside video player library (chuangyuan.ycj.videolibrary, not served by any
 * registry): told which item of the play list is current, out of how many.
 */
package chuangyuan.ycj.videolibrary.listener;

public interface VideoWindowListener {

    void onCurrentIndex(int currentIndex, int windowCount);
}
