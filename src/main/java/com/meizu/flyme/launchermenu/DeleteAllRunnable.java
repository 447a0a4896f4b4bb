/*
 * Issues one provider delete on the background thread, with the package name as the selection
 * string, under the controller's lock.
 */
package com.meizu.flyme.launchermenu;

class DeleteAllRunnable implements Runnable {
    final ForceTouchMenuControl controller;

    DeleteAllRunnable(ForceTouchMenuControl control) {
        controller = control;
    }

    public void run() {
        synchronized (controller.lock) {
            try {
                controller.context.getContentResolver().delete(controller.CONTENT_URI, controller.context.getPackageName(), null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
