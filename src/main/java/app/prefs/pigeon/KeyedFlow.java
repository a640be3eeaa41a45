package app.prefs.pigeon;

/**
 * Sends each upstream value through a KeyedCollector bound to $key. caseIndex picks the collector
 * variant, and any value above 2 acts as 3.
 */
public final class KeyedFlow implements e4.d_2 {

    public final int caseIndex;
    public final e4.d_2 flow;
    public final r0.d_2 $key;

    public KeyedFlow(e4.d_2 upstream, r0.d_2 key, int i) {
        this.caseIndex = i;
        this.flow = upstream;
        this.$key = key;
    }

    @Override
    public final Object w(final e4.e_2 collector, p3.d_2 completion) {
        switch (caseIndex) {
            case 0:
                KeyedCollector keyed = new KeyedCollector(collector, this.$key, 0);
                Object obj = this.flow.w(keyed, completion);
                // A suspension marker from upstream is passed back unchanged so the caller
                // suspends too. Any other result becomes unit.
                return obj != q3.a_2.COROUTINE_SUSPENDED ? m3.g_2.a : obj;
            case 1:
                KeyedCollector keyed2 = new KeyedCollector(collector, this.$key, 1);
                Object obj2 = this.flow.w(keyed2, completion);
                return obj2 != q3.a_2.COROUTINE_SUSPENDED ? m3.g_2.a : obj2;
            case 2:
                KeyedCollector keyed3 = new KeyedCollector(collector, this.$key, 2);
                Object obj3 = this.flow.w(keyed3, completion);
                return obj3 != q3.a_2.COROUTINE_SUSPENDED ? m3.g_2.a : obj3;
            default:
                KeyedCollector keyed4 = new KeyedCollector(collector, this.$key, 3);
                Object obj4 = this.flow.w(keyed4, completion);
                return obj4 != q3.a_2.COROUTINE_SUSPENDED ? m3.g_2.a : obj4;
        }
    }
}
