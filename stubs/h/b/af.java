// Stand-in for RxJava 2's Scheduler under the obfuscated name the app names; it is an
// io.reactivex.Scheduler that hands its work on to a real one.
package h.b;

import io.reactivex.Scheduler;

public final class af extends Scheduler {
    private final Scheduler actual;

    public af(Scheduler actual) {
        this.actual = actual;
    }

    @Override
    public Worker createWorker() {
        return actual.createWorker();
    }
}
