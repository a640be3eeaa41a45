package app.prefs.pigeon;

import java.util.List;

import o0.v0_2;

/**
 * One suspend block class with two bodies chosen by caseIndex. Case 0 edits preferences using a
 * captured key list. Any other value checks a received value against a captured one.
 */
public final class PrefsSuspendLambda extends r3.g_2 implements w3.p_2 {

    public Object L$0;
    public final int caseIndex;
    public final Object $capture;

    public PrefsSuspendLambda(Object capture, p3.d_2 completion, int i) {
        super(2, completion);
        this.caseIndex = i;
        this.$capture = capture;
    }

    @Override
    public final Object h(Object obj, Object obj2) {
        switch (caseIndex) {
            case 0: {
                PrefsSuspendLambda lambda = (PrefsSuspendLambda) j((r0.b_2) obj, (p3.d_2) obj2);
                m3.g_2 unit = m3.g_2.a;
                // Case 0 runs the body for its effect and returns unit itself. The other case
                // returns whatever l produced.
                lambda.l(unit);
                return unit;
            }
            default:
                return ((PrefsSuspendLambda) j((v0_2) obj, (p3.d_2) obj2)).l(m3.g_2.a);
        }
    }

    @Override
    public final p3.d_2 j(Object obj, p3.d_2 completion) {
        switch (caseIndex) {
            case 0: {
                // Each copy keeps the same capture and case. The receiver goes into L$0, where l
                // reads it.
                PrefsSuspendLambda lambda = new PrefsSuspendLambda((List) this.$capture, completion, 0);
                lambda.L$0 = obj;
                return lambda;
            }
            default: {
                PrefsSuspendLambda lambda2 = new PrefsSuspendLambda((v0_2) this.$capture, completion, 1);
                lambda2.L$0 = obj;
                return lambda2;
            }
        }
    }

    @Override
    public final Object l(Object obj) {
        switch (caseIndex) {
            case 0: {
                a.a_2.P(obj);
                r0.b_2 prefs = (r0.b_2) this.L$0;
                final List keysToRemove = (List) this.$capture;
                // A null list clears every preference. An empty list removes nothing.
                if (keysToRemove != null) {
                    for (String name : (List<String>) keysToRemove) {
                        x3.h_2.e(name, "name");
                        r0.d_2 key = new r0.d_2(name);
                        prefs.b();
                        prefs.a.remove(key);
                    }
                } else {
                    // no key list given: remove everything
                    prefs.b();
                    prefs.a.clear();
                }
                return m3.g_2.a;
            }
            default: {
                a.a_2.P(obj);
                v0_2 startTime = (v0_2) this.L$0;
                // This is true only when the received value is an o0.c_2 and its a field does not
                // exceed the captured value's a field.
                return Boolean.valueOf((startTime instanceof o0.c_2) && startTime.a <= ((v0_2) this.$capture).a);
            }
        }
    }
}
