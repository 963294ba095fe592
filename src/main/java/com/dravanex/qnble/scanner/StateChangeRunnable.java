/*
 * Restarts the receiver's controller scan, using the mode stored by the latest addListenerAndScan.
 */
package com.dravanex.qnble.scanner;

class StateChangeRunnable implements Runnable {
    final StateChangeReceiver receiver;

    StateChangeRunnable(StateChangeReceiver stateReceiver) {
        receiver = stateReceiver;
    }

    @Override
    public void run() {
        receiver.controller.startScan(receiver.controller.continuous);
    }
}
