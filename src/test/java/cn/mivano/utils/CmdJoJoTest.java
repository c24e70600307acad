/*
 * Checks CmdJoJo's framing: data split into fixed-length packets, each with start and end bytes
 * and an XOR check, parses back to the same fields and content, and a forwarded empty message is
 * one ending packet.
 */
package cn.mivano.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.util.Vector;

import org.junit.Test;

import top.mivano.utils.ByteArrayUtil;

public class CmdJoJoTest {

    @Test
    public void dataIsSplitIntoFramedPacketsThatParseBack() {
        // Two full packets' worth plus 7 bytes, so the split gives three packets, the last one
        // short of data.
        byte[] data = new byte[CmdJoJo.DEF_DATA_LENGTH * 2 + 7];
        // Multiplying by 31 varies the bytes, so a fragment out of order or cut wrongly changes
        // the joined result.
        for (int i = 0; i < data.length; i++) data[i] = (byte) (i * 31);
        CmdJoJo cmd = new CmdJoJo();
        cmd.setCmd((byte) 0x14);
        cmd.setSeq((byte) 200);
        cmd.setLocalHost("10.0.0.1");
        cmd.setLocalPort(1111);
        cmd.setRemoteHost("192.168.1.9");
        cmd.setRemotePort(40000);

        Vector<CmdItem> items = cmd.getCmdItems(data);

        assertEquals(3, items.size());
        ByteArrayOutputStream joined = new ByteArrayOutputStream();
        for (int i = 0; i < items.size(); i++) {
            byte[] raw = items.get(i).getCmd();
            int n = raw.length;
            // Every packet, the last one too, has the full fixed length.
            assertEquals(CmdJoJo.DEF_CMD_LENGTH, n);
            assertEquals(0x55, raw[0]);
            assertEquals((byte) 0xAA, raw[n - 1]);
            byte xor = 0;
            // The check byte at n-2 is the XOR of all bytes before it, the end byte excluded.
            for (int j = 0; j < n - 2; j++) xor ^= raw[j];
            assertEquals(xor, raw[n - 2]);
            CmdJoJo back = new CmdJoJo(raw);
            assertEquals((byte) 0x14, back.getCmd());
            assertEquals((byte) 200, back.getSeq());
            assertEquals(i, back.getIndex());
            assertEquals(i == 2, back.isEndingPacket());
            // not forwarded: [3..8] is the sender's own address
            assertEquals("10.0.0.1", back.getRemoteHost());
            assertEquals(1111, back.getRemotePort());
            joined.writeBytes(back.getContent());
        }
        // Joining the contents in index order must give the data back exactly, so the last
        // packet's content holds its 7 bytes and not the rest of its fixed length.
        assertArrayEquals(data, joined.toByteArray());
    }

    @Test
    public void forwardedPacketCarriesTheDestinationAndEmptyDataIsOneEndingPacket() {
        CmdJoJo cmd = new CmdJoJo();
        cmd.setCmd((byte) 0x14);
        cmd.setRemoteHost("192.168.1.9");
        cmd.setRemotePort(40000);
        cmd.setNeedToForward(true);

        Vector<CmdItem> items = cmd.getCmdItems(new byte[0]);

        assertEquals(1, items.size());
        CmdJoJo back = new CmdJoJo(items.get(0).getCmd());
        assertTrue(back.getNeedToForward());
        assertTrue(back.isEndingPacket());
        assertEquals(0, back.getContent().length);
        assertEquals("192.168.1.9", back.getRemoteHost());
        // ports and reply types above 32767 read back unsigned (the client compares type 65535)
        assertEquals(40000, back.getRemotePort());
        assertEquals(65535, ByteArrayUtil.byte2short(ByteArrayUtil.short2byte(65535)));
    }
}
