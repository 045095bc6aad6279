/*
 * Checks how TcpService instances share the static thread_ip_used_que array. Each successful
 * createConnect records the host it was given, and closeConnect removes only its own entry. The
 * array is cleared before each test because it is static and would otherwise carry entries over
 * from earlier tests. The two instances reach the same TvStandIn under different host spellings,
 * so their entries can be told apart.
 */
package cyrenix.tcp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.TvStandIn;

@RunWith(RobolectricTestRunner.class)
public class TcpServiceTest {
    private TvStandIn tv;
    private final TcpService first = new TcpService();
    private final TcpService second = new TcpService();

    @Before
    public void setUp() throws Exception {
        Arrays.fill(TcpService.thread_ip_used_que, null);
        tv = new TvStandIn();
        tv.start();
    }

    @After
    public void tearDown() {
        // Both links are closed again in tearDown; on the closing test these are repeat closes of
        // links already closed.
        first.closeConnect();
        second.closeConnect();
        tv.stop();
    }

    /** Closing a link frees its own slot of the in-use list that discovery consults, and only that. */
    @Test
    public void closingALinkFreesItsOwnSlot() {
        assertTrue(first.createConnect("127.0.0.1", TvStandIn.TCP_PORT));
        assertTrue(second.createConnect("localhost", TvStandIn.TCP_PORT));
        assertEquals(0, second.closeConnect());
        // Only the first instance's entry, kept as the host string it was given, survives the
        // second instance's close.
        assertEquals(Arrays.asList("127.0.0.1"), inUse());
        assertEquals(0, first.closeConnect());
        assertEquals(Arrays.asList(), inUse());
    }

    /**
     * Collects the non-null slots in array order, so freed slots don't count.
     */
    private static java.util.List<String> inUse() {
        java.util.List<String> out = new java.util.ArrayList<>();
        for (String s : TcpService.thread_ip_used_que) {
            if (s != null) {
                out.add(s);
            }
        }
        return out;
    }
}
