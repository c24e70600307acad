/*
 * Encodes and decodes fixed-size UDP command packets and carries the per-command state kept around
 * sending them. To send, a caller sets cmd, seq, addresses and the forward flag, then calls
 * getCmdItems, which splits a payload into packets and counts the call as one send attempt. On
 * receipt, the byte[] constructor fills the fields from a single packet, and its content is only
 * that packet's fragment. The static checkCode and address helpers hold the checksum and address
 * encoding shared by both directions.
 */
package cn.mivano.utils;

import io.netty.channel.ChannelHandlerContext;

import java.net.InetAddress;
import java.util.Vector;

import top.mivano.utils.ByteArrayUtil;

/**
 * UDP指令。每个包固定 DEF_CMD_LENGTH 字节，多字节数值高位在前：
 * [0]0x55 [1]指令 [2]序列号 [3..6]IPv4 [7..8]端口 [9]标志(bit0转发, bit1结束包)
 * [10..11]分片下标 [12..13]本包内容长度 [14..n-3]内容(不足补0) [n-2]校验码 [n-1]0xAA
 * 校验码为[0..n-3]的异或，0xFF表示不校验。
 * 需转发时[3..8]为目的地址，转发方把它换成来源地址后发给目的地；否则为发送方自己的地址。
 */
public class CmdJoJo
{
	public final static int DEF_CMD_LENGTH = 1024;
	public final static int DEF_HEAD_LENGTH = 14;
	/**
	 * 1024 - 14 - 2 = 1008 payload bytes per packet, because the last two bytes are the checksum
	 * and the end marker.
	 */
	public final static int DEF_DATA_LENGTH = DEF_CMD_LENGTH - DEF_HEAD_LENGTH - 2;
	// 最多重发次数
	public final static int DEF_MAX_RESEND = 3;
	// 重发间隔(毫秒)
	public final static int DEF_CMD_INTERVAL = 3000;
	// 请求超时(毫秒)
	public final static int DEF_CMD_TIMEOUT = 30000;

	public final static byte FLAG_FORWARD = 0x01;
	public final static byte FLAG_ENDING = 0x02;

	private byte _cmd = 0;
	private byte _seq = 0;
	private String _localHost = "";
	private int _localPort = 0;
	private String _remoteHost = "";
	private int _remotePort = 0;
	private boolean _needToForward = false;
	/**
	 * Defaults to true, so an object built with the no-arg constructor counts as a final fragment.
	 */
	private boolean _endingPacket = true;
	private int _index = 0;
	private byte[] _content = new byte[0];
	/**
	 * Holds a private clone set through copyData, separate from the payload that getCmdItems
	 * splits.
	 */
	private byte[] _copyData = null;
	private ChannelHandlerContext _httpClient = null;
	/**
	 * Goes up by one on every getCmdItems call.
	 */
	private int _sendTimes = 0;
	/**
	 * Stamped in milliseconds when the object is created.
	 */
	private long _createDt = System.currentTimeMillis();
	private long _prevSendDt = 0L;

	public CmdJoJo()
	{
	}

	/**
	 * 解析一个收到的包；[3..8]的地址存入RemoteHost/RemotePort
	 */
	public CmdJoJo(byte[] raw)
	{
		// Precondition: raw must hold the 14 header bytes plus the declared content. The 0x55/0xAA
		// markers and the checksum are not examined here.
		_cmd = raw[1];
		_seq = raw[2];
		// Each byte is masked with 0xFF so values above 127 print correctly, e.g. byte -64 becomes
		// 192.
		_remoteHost = (raw[3] & 0xFF) + "." + (raw[4] & 0xFF) + "." + (raw[5] & 0xFF) + "." + (raw[6] & 0xFF);
		_remotePort = ByteArrayUtil.byte2short(new byte[] { raw[7], raw[8] });
		_needToForward = (raw[9] & FLAG_FORWARD) != 0;
		_endingPacket = (raw[9] & FLAG_ENDING) != 0;
		_index = ByteArrayUtil.byte2short(new byte[] { raw[10], raw[11] });
		// The declared length is capped at 1008, so an oversized length field cannot copy past the
		// content area.
		int length = Math.min(ByteArrayUtil.byte2short(new byte[] { raw[12], raw[13] }), DEF_DATA_LENGTH);
		_content = new byte[length];
		System.arraycopy(raw, DEF_HEAD_LENGTH, _content, 0, length);
	}

	/**
	 * 把数据分片打包，至少一个包，最后一个包带结束标志
	 */
	public Vector<CmdItem> getCmdItems(byte[] data)
	{
		Vector<CmdItem> result = new Vector<CmdItem>();
		// Ceiling division with a minimum of one packet. For example, 2500 bytes gives
		// (2500+1007)/1008 = 3 packets carrying 1008, 1008 and 484 bytes. Empty data still yields
		// one packet with length 0.
		int count = Math.max(1, (data.length + DEF_DATA_LENGTH - 1) / DEF_DATA_LENGTH);
		// Forwarded commands carry the destination address; all others carry the sender's own
		// local address.
		byte[] address = _needToForward ? address(_remoteHost, _remotePort) : address(_localHost, _localPort);

		for (int i = 0; i < count; i++)
		{
			int offset = i * DEF_DATA_LENGTH;
			// Only the last fragment can be shorter, and the unused part of its content area stays
			// zero from the new array.
			int length = Math.min(DEF_DATA_LENGTH, data.length - offset);
			byte[] packet = new byte[DEF_CMD_LENGTH];

			packet[0] = 0x55;
			packet[1] = _cmd;
			packet[2] = _seq;
			System.arraycopy(address, 0, packet, 3, 6);
			// Only fragment count-1 gets the ending bit, so a one-packet command carries it on its
			// only packet.
			packet[9] = (byte) ((_needToForward ? FLAG_FORWARD : 0) | (i == count - 1 ? FLAG_ENDING : 0));
			System.arraycopy(ByteArrayUtil.short2byte(i), 0, packet, 10, 2);
			System.arraycopy(ByteArrayUtil.short2byte(length), 0, packet, 12, 2);
			System.arraycopy(data, offset, packet, DEF_HEAD_LENGTH, length);
			// Must come after every header and content byte is written, because the checksum
			// covers them all.
			packet[DEF_CMD_LENGTH - 2] = checkCode(packet);
			packet[DEF_CMD_LENGTH - 1] = (byte) 0xAA;
			result.add(new CmdItem(packet));
		}

		// Each call counts as one send attempt and updates the last-send time, whether or not the
		// packets are actually sent.
		_sendTimes++;
		_prevSendDt = System.currentTimeMillis();

		return result;
	}

	/**
	 * 异或校验从0x55到校验码之前的所有字节
	 */
	public static byte checkCode(byte[] packet)
	{
		// Example: a packet starting 0x55 0x01 with all other covered bytes zero gives 0x55 ^ 0x01
		// = 0x54.
		byte code = 0;

		for (int i = 0; i < packet.length - 2; i++)
			code ^= packet[i];

		return code;
	}

	/**
	 * IPv4(4) + 端口(2)；未知或无法解析的主机为0
	 */
	public static byte[] address(String host, int port)
	{
		byte[] result = new byte[6];

		try
		{
			if (host != null && host.length() > 0)
			{
				// getByName may do a name lookup and so can block. A non-IPv4 result leaves the
				// four IP bytes at zero.
				byte[] ip = InetAddress.getByName(host).getAddress();

				if (ip.length == 4)
					System.arraycopy(ip, 0, result, 0, 4);
			}
		}
		catch (Exception e)
		{
			// A failed lookup is only printed, and the port bytes are still written below.
			e.printStackTrace();
		}

		System.arraycopy(ByteArrayUtil.short2byte(port), 0, result, 4, 2);

		return result;
	}

	public byte getCmd()
	{
		return _cmd;
	}

	public void setCmd(byte cmd)
	{
		_cmd = cmd;
	}

	public byte getSeq()
	{
		return _seq;
	}

	public void setSeq(byte seq)
	{
		_seq = seq;
	}

	public void setLocalHost(String localHost)
	{
		_localHost = localHost;
	}

	public void setLocalPort(int localPort)
	{
		_localPort = localPort;
	}

	public String getRemoteHost()
	{
		return _remoteHost;
	}

	public void setRemoteHost(String remoteHost)
	{
		_remoteHost = remoteHost;
	}

	public int getRemotePort()
	{
		return _remotePort;
	}

	public void setRemotePort(int remotePort)
	{
		_remotePort = remotePort;
	}

	public boolean getNeedToForward()
	{
		return _needToForward;
	}

	public void setNeedToForward(boolean needToForward)
	{
		_needToForward = needToForward;
	}

	public boolean isEndingPacket()
	{
		return _endingPacket;
	}

	public int getIndex()
	{
		return _index;
	}

	public byte[] getContent()
	{
		return _content;
	}

	public void copyData(byte[] data)
	{
		// Cloned so that later changes to the caller's array do not alter the stored copy.
		_copyData = data == null ? null : data.clone();
	}

	public byte[] getCopyData()
	{
		return _copyData;
	}

	public ChannelHandlerContext getHttpClient()
	{
		return _httpClient;
	}

	public void setHttpClient(ChannelHandlerContext httpClient)
	{
		// Stored as given; this class never writes to that channel itself.
		_httpClient = httpClient;
	}

	public int getSendTimes()
	{
		return _sendTimes;
	}

	public void setSendTimes(int sendTimes)
	{
		_sendTimes = sendTimes;
	}

	public long getCreateDt()
	{
		return _createDt;
	}

	public long getPrevSendDt()
	{
		return _prevSendDt;
	}
}
