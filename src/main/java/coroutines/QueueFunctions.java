/*
 * awaitClose suspends until the scope's close handler resumes its waiter, then runs block. block
 * runs exactly once on every path, including a failure before or after suspending, and it runs
 * before that failure is rethrown.
 */
package coroutines;

import holders.ContextHolder;
import jobs.Resumable;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

public final class QueueFunctions {

    // await-close: suspends until the producer's queue closes, then runs block (also on failure)
    public static Object awaitClose(CancellableContinuation scope, ContextHolder block, Continuation continuation) {
        ResumeContinuation frame;
        // A ResumeContinuation with its sign bit set means this call is being resumed; clearing
        // the bit restores label 1.
        if (continuation instanceof ResumeContinuation && (((ResumeContinuation) continuation).label & Integer.MIN_VALUE) != 0) {
            frame = (ResumeContinuation) continuation;
            frame.label -= Integer.MIN_VALUE;
        } else {
            frame = new ResumeContinuation(continuation);
        }
        Object result = frame.result;
        Object suspended = IntrinsicsKt.getCOROUTINE_SUSPENDED();
        switch (frame.label) {
            case 0: {
                ResultKt.throwOnFailure(result);
                try {
                    // Saved in the frame so that the call resumed at label 1 still has block.
                    frame.block = block;
                    frame.label = 1;
                    Resumable waiter = new Resumable(IntrinsicsKt.intercepted(frame));
                    // The waiter goes into a kind-0 CompletionHandler. If the waiter already has a
                    // result, the call does not suspend and goes straight on to block.
                    scope.registerCloseHandler(new CompletionHandler(0, waiter));
                    if (waiter.getResult() == suspended) {
                        return suspended;
                    }
                } catch (Throwable t) {
                    block.invoke();
                    throw t;
                }
                break;
            }
            case 1: {
                block = frame.block;
                try {
                    // A failed resumption still runs block before the failure propagates.
                    ResultKt.throwOnFailure(result);
                } catch (Throwable t) {
                    block.invoke();
                    throw t;
                }
                break;
            }
            default:
                throw new IllegalStateException("call to 'resume' before 'invoke' with coroutine");
        }
        block.invoke();
        return Unit.INSTANCE;
    }
}
