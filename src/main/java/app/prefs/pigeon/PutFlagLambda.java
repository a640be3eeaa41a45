package app.prefs.pigeon;

/**
 * Suspend block that stores the boolean $value under $key in the preferences receiver it is
 * started with.
 */
public final class PutFlagLambda extends r3.g_2 implements w3.p_2 {

    public Object L$0;

    public final r0.d_2 $key;

    public final boolean $value;

    public PutFlagLambda(r0.d_2 key, boolean z, p3.d_2 completion) {
        super(2, completion);
        this.$key = key;
        this.$value = z;
    }

    @Override
    public final Object h(Object obj, Object obj2) {
        // Returns unit whatever l gives back.
        PutFlagLambda lambda = (PutFlagLambda) j((r0.b_2) obj, (p3.d_2) obj2);
        m3.g_2 unit = m3.g_2.a;
        lambda.l(unit);
        return unit;
    }

    @Override
    public final p3.d_2 j(Object obj, p3.d_2 completion) {
        PutFlagLambda lambda = new PutFlagLambda(this.$key, this.$value, completion);
        lambda.L$0 = obj;
        return lambda;
    }

    @Override
    public final Object l(Object obj) {
        a.a_2.P(obj);
        ((r0.b_2) this.L$0).d(this.$key, Boolean.valueOf(this.$value));
        return m3.g_2.a;
    }
}
