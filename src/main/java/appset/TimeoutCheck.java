package appset;

final class TimeoutCheck implements Runnable {
    final TimeoutScheduler owner;

    TimeoutCheck(TimeoutScheduler timeoutScheduler, PollingOwner pollingOwner) {
        this.owner = timeoutScheduler;
    }

    @Override
    public final void run() {
        long deadline = this.owner.getDeadline();
        // A deadline of -1 means none is set. Otherwise the timeout fires only once the compared
        // value exceeds the deadline.
        if (deadline == -1 || x5.i_2.c().a() <= deadline) {
            return;
        }
        TimeoutScheduler.onTimeout(TimeoutScheduler.getPollingOwner(this.owner));
    }
}
