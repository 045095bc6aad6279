/*
 * Drives a TcpMod client against a TvStandIn that is started fresh for each test and stopped after
 * it, checking traffic in both directions over one TCP connection. Key and text packets are
 * encoded into byte arrays sized by each packet's own size method, sent, and then awaited on the
 * TvStandIn as decoded fields. The test then idles long enough for two 0x1000 packets while the
 * TvStandIn still counts a single link. Finally it sends a RequestBusiness and polls the link's
 * receive queue until the matching reply can be decoded as a ResponseBusiness.
 */
package com.selnolix.multiscreen.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.selnolix.multiscreen.mobile.protocol.AInputMethodPacket;
import com.selnolix.multiscreen.mobile.protocol.ATVRemotePacket;
import com.selnolix.multiscreen.mobile.protocol.RequestBusiness;
import com.selnolix.multiscreen.mobile.protocol.ResponseBusiness;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.TvStandIn;
import util.comm.myQueue;

@RunWith(RobolectricTestRunner.class)
public class MainLinkTest {
    private TvStandIn tv;
    private TcpMod link;

    @Before
    public void setUp() throws Exception {
        tv = new TvStandIn();
        tv.start();
    }

    @After
    public void tearDown() {
        // link stays null when a test fails before creating it, so only a connection that exists
        // is stopped; the TvStandIn is stopped in every case.
        if (link != null) {
            link.stopConn();
        }
        tv.stop();
    }

    /** The main link carries keys and text, stays up past heartbeats and hands replies on. */
    @Test
    public void mainLinkCarriesCommandsAndReplies() throws Exception {
        link = new TcpMod("127.0.0.1", TvStandIn.TCP_PORT);
        // isConnSuccess is read right after construction, so the constructor must finish its
        // connect attempt before it returns.
        assertTrue(link.isConnSuccess);

        ATVRemotePacket key = new ATVRemotePacket();
        key.SetData((short) 102);
        // The two packet classes spell their methods differently: sizeOf/format here,
        // SizeOf/Format for the text packet.
        byte[] kb = new byte[key.sizeOf()];
        key.format(kb);
        link.sendData(kb);
        AInputMethodPacket text = new AInputMethodPacket();
        // The accented letter makes the text non-ASCII, so the TvStandIn must decode it back to
        // the identical string.
        text.SetData("h\u00e9llo TV");
        byte[] tb = new byte[text.SizeOf()];
        text.Format(tb);
        link.sendData(tb);
        assertEquals((short) 102, tv.waitFor(0x1003, 5000).get("key"));
        assertEquals("h\u00e9llo TV", tv.waitFor(0x100A, 5000).get("text"));

        // Idle through heartbeats on the same link: idle reads time out without a reconnect.
        assertNotNull(tv.waitFor(0x1000, 2, 25000));
        assertEquals(1, tv.linkCount());
        assertTrue(link.isConnSuccess);

        RequestBusiness req = new RequestBusiness();
        byte[] rb = new byte[req.sizeOf()];
        req.format(rb);
        link.sendData(rb);
        byte[] got = null;
        // Polls for up to 5 s and drains every queued packet on each round; packets that don't
        // match are discarded, and a later match replaces an earlier one.
        for (long end = System.currentTimeMillis() + 5000; got == null && System.currentTimeMillis() < end; ) {
            myQueue<byte[]> q = link.getTcpConnRecvDataSet();
            for (byte[] p = q.dequeue(); p != null; p = q.dequeue()) {
                // Bytes 2 and 3 are compared with 0x42 and 0x01, the type that the failure message
                // names as 0x4201.
                if (p[2] == 0x42 && p[3] == 0x01) {
                    got = p;
                }
            }
            Thread.sleep(100);
        }
        assertNotNull("no 0x4201 handed on", got);
        ResponseBusiness res = new ResponseBusiness();
        // Here format fills res from the received bytes, the reverse of the format calls that
        // filled the outgoing arrays.
        res.format(got);
        assertEquals(12, res.business.length);
        assertEquals(1, res.business[0]);
    }
}
