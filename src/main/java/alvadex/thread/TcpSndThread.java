/*
 * Runs the sending side of one TCP connection. putData copies caller arrays into send_que, and run
 * drains that queue through TcpService.sendData. run also checks the link after more than 50
 * consecutive sends or after more than 300 loop passes. After a failed send or a dropped link it
 * tries TcpService.reConnect; if that fails it reports ITcpConn.onConError(1), decrements the
 * shared mStat and returns. lock_obj guards send_que, and change_id_tag asks the queue-id methods
 * to switch which recv_que slot is current.
 */
package alvadex.thread;

import java.util.LinkedList;
import java.util.NoSuchElementException;
import java.util.Queue;

import valrodex.protocol.AInputMethodPacket;
import valrodex.protocol.AKeyPacket;
import valrodex.protocol.AMouseEvent;
import valrodex.protocol.ATVRemotePacket;
import valrodex.protocol.AlivePacket;
import valrodex.protocol.BaseProtocol;

import cyrenix.tcp.TcpService;
import cyrenix.tcp.TransportData;

import alvadex.inf.ITcpConn;

import util.comm.myQueue;
import dorviro.log.Logger;

public class TcpSndThread extends Thread
{
    private static final   String TAG = "TcpSndThread";
    private static final   Logger logger     = Logger.getLogger();
    /**
     * Static and shared by all instances; each exit path of run decrements it once.
     */
    public  static         int    mStat      = 0;  //线程退出时递减
    /**
     * Time of the last reported error or success. onConSucc is only reported when more than 5
     * seconds have passed since this time.
     */
    private                long   lastTime = 0;

    public  boolean    bRun           = true;
    /**
     * Set by run when sendData fails, and handled later in the same pass.
     */
    public  boolean    isNeedReconn   = false;
    public Queue<TransportData> send_que       = null;
    public myQueue[]            recv_que       = null;

    /**
     * A request to switch the current recv_que slot; updateQueueId or getCanWriteQueueId consumes
     * it.
     */
    public boolean          change_id_tag  = false;
    public int              used_que_id    = 0;
    public  byte[]  mLivePacket = null;

    private TcpService   ts = null;
    private ITcpConn    itc = null;

    //锁对象
    private Object lock_obj = new Object();

    /**
     * 发送线程构造函数
     * @param ts
     * @param itc
     */
    public TcpSndThread(TcpService ts,ITcpConn itc)
    {
        this.ts  = ts;
        this.itc = itc;

        send_que       = new LinkedList<TransportData>();
        recv_que       = new myQueue[2];
        recv_que[0]    = new myQueue<TransportData>();
        recv_que[1]    = new myQueue<TransportData>();

        // Formats an AlivePacket into an array of exactly its SizeOf bytes.
        AlivePacket alivePacket = new AlivePacket();
        mLivePacket = new byte[alivePacket.SizeOf()];
        alivePacket.Format(mLivePacket);
    }

    /**
     * Flips used_que_id between 0 and 1 only while change_id_tag is set, then clears the flag, so
     * each request causes exactly one flip; for example, 0 with the flag set becomes 1.
     */
    public void updateQueueId()
    {
        if(change_id_tag)
        {
            if(used_que_id == 0)
            {
                used_que_id = 1;
            }
            else
            {
                used_que_id = 0;
            }

            change_id_tag = false;
        }
    }

    /**
     * 获取热插拔标志位后 可写队列
     */
    public int getCanWriteQueueId()
    {
        // Makes the same flip as updateQueueId, logged before and after, and returns the resulting
        // slot; with no pending request it just returns the current id.
        if(change_id_tag)
        {
            logger.error(TAG,"getCanWriteQueueId change: " + used_que_id);

            if(used_que_id == 0)
            {
                used_que_id = 1;
            }
            else
            {
                used_que_id = 0;
            }

            logger.error(TAG,"getCanWriteQueueId: " + used_que_id);
            change_id_tag = false;
        }

        return used_que_id;
    }

    /**
     * Reads the command type from bytes 2 and 3 and passes the whole packet to the matching
     * class's Printf. Types 1 and 16385 both go to AlivePacket, and any other type gives an empty
     * string. src needs at least 4 bytes, or arraycopy throws.
     */
    public String Printf(byte[] src)
    {
        String body_data = "";
        BaseProtocol protocol = BaseProtocol.getBaseProtocolHandle();

        byte[] t = new byte[2];
        System.arraycopy(src,2, t, 0, 2);
        short cmdtype = protocol.byteToShort(t);
        switch(cmdtype)
        {
            case 1:
                body_data = new AlivePacket().Printf(src);
                break;

            case 257:
                body_data = new AKeyPacket().Printf(src);
                break;

            case 258:
                body_data = new AInputMethodPacket().Printf(src);
                break;

            case 259:
                body_data = new ATVRemotePacket().Printf(src);
                break;

            case 260:
                body_data = new AMouseEvent().Printf(src);
                break;

            case 16385:
                body_data = new AlivePacket().Printf(src);
                break;
        }

        return body_data;
    }

    /**
     * 发送数据
     * @param buf
     */
    public void putData(byte[] buf)
    {
        TransportData td = new TransportData();
        // The clone lets the caller reuse or change buf after the call without touching the queued
        // packet.
        td.buf           = buf.clone();

        try
        {
            // This offer and the poll in run both hold lock_obj, because a LinkedList is not
            // thread-safe by itself.
            synchronized (lock_obj)
            {
                send_que.offer(td);
            }
        }
        catch (java.util.NoSuchElementException e)
        {
            e.printStackTrace();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * 线程休眠
     * @param timeout
     */
    public void Sleep(int timeout)
    {
        try
        {
            // An interrupt ends the sleep early and is only printed, and the caller carries on.
            sleep(timeout);
        }
        catch (InterruptedException e)
        {
            e.printStackTrace();
        }
    }

    public void run()
    {
        logger.info("SndThread", "SndThread enter");

        int loop                  = 0;
        boolean netState           = true;

        // Once more than this many packets are sent without an idle pass, a link check is forced.
        int READALIVEDIFF     = 50;

        boolean isSend            = false;
        int numSend               = 0;

        // Starts true, so the first pass runs the link check.
        boolean toSendBeat        = true;

        int number                = 0;
        // How many reconnects may happen without a check in between that finds the link up.
        int MAX_CONNECT_NUM    = 1;

        while(bRun)
        {
            // While idle or after a failed send, the thread polls every 10 ms. This also resets
            // the burst counters, so numSend counts consecutive busy passes only.
            if(send_que.isEmpty() || !netState)
            {
                Sleep(10);

                isSend = false;
                numSend = 0;
            }
            else
            {
                try
                {
                    TransportData td ;

                    synchronized (lock_obj)
                    {
                        td = send_que.poll();
                    }

                    if(td != null)
                    {
                        isSend = true;
                        numSend++;

                        // A failed send closes the socket and marks the link down; the reconnect
                        // happens further down in this same pass.
                        if(!ts.sendData(td))
                        {
                            ts.closeConnect();

                            netState = false;
                            isNeedReconn = true;
                        }
                    }
                }
                catch (java.util.NoSuchElementException e)
                {
                    e.printStackTrace();
                    continue;
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    continue;
                }

                // For example, the 51st consecutive send trips this, resets the count and
                // schedules a link check.
                if(numSend > READALIVEDIFF)
                {
                    numSend = 0;
                    toSendBeat = true;
                }
            }

            loop++;

            // A failed reconnect ends the thread with onConError(1). On success, sending resumes;
            // this path never calls onConSucc and only refreshes lastTime.
            if(isNeedReconn)
            {
                logger.info("isNeedReconn = true: " + isNeedReconn + " " + ts.icount_timeout);
                isNeedReconn = false;

                if(!ts.reConnect())
                {
                    mStat--;
                    interrupt();
                    itc.onConError(1);
                    lastTime = System.currentTimeMillis();
                    return;
                }
                else
                {
                    netState      = true;
                    if(System.currentTimeMillis() - lastTime > 5000)
                    {
                        lastTime = System.currentTimeMillis();
                    }
                }
            }

            // The link check runs after more than 300 passes or after a burst. Idle passes sleep
            // 10 ms each, so when idle it runs no more often than about every 3 seconds.
            if(loop > 300 || toSendBeat)
            {
                logger.info("loop: " + loop + " isSend " + isSend + " isNeedReconn " + isNeedReconn + " " + ts.icount_timeout);
                toSendBeat = false;
                loop = 0;

                // A live link resets number, so only reconnects with no live check between them
                // count toward the limit.
                if(ts.isConnect())
                {
                    number = 0;
                }
                else
                {
                    ts.closeConnect();//close socket

                    // Trace: with number at 0 and the link down, number becomes 1 and a reconnect
                    // is tried. If the next check finds the link down again before any check saw
                    // it up, number equals 1 and the thread ends without another try.
                    if(number == MAX_CONNECT_NUM)//尝试几次重连失败的结束线程
                    {
                        mStat--;
                        itc.onConError(1);
                        lastTime = System.currentTimeMillis();
                        interrupt();
                        return;
                    }

                    number++;

                    if(ts.reConnect())
                    {
                        netState = true;
                        if(System.currentTimeMillis() - lastTime > 5000)
                        {
                            // If lastTime is less than 5 seconds old, the reconnect is not
                            // reported.
                            itc.onConSucc();
                            lastTime = System.currentTimeMillis();
                        }
                    }
                    else
                    {
                        mStat--;
                        itc.onConError(1);
                        lastTime = System.currentTimeMillis();
                        interrupt();
                        return;
                    }
                }
            }
        }

        // Normal exit after bRun is cleared; mStat is decremented here too, so each exit path
        // counts once.
        logger.info("SndThread", "SndThread quit");
        mStat--;
    }
}
