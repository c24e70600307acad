/*
 * Accumulates one request's fragments together with its source address, sequence and forward flag.
 * The scalar fields are write-only here, and the fragment list is reachable only through
 * get_alFullHttpRequest.
 */
package cn.mivano.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 按 "host:port~seq" 收集的分片数据，按到达顺序保存各分片内容
 */
public class RequestJoJo
{
	private String _id = "";
	private byte _sourceSeq = 0;
	private String _fromIp = "";
	private int _fromPort = 0;
	private boolean _forwardPacket = false;
	/**
	 * The getter returns this live list, so callers append fragments to it directly.
	 */
	private List<byte[]> _alFullHttpRequest = new ArrayList<byte[]>();

	public void set_id(String id)
	{
		_id = id;
	}

	public void set_sourceSeq(byte sourceSeq)
	{
		_sourceSeq = sourceSeq;
	}

	public void set_fromIp(String fromIp)
	{
		_fromIp = fromIp;
	}

	public void set_fromPort(int fromPort)
	{
		_fromPort = fromPort;
	}

	public void set_forwardPacket(boolean forwardPacket)
	{
		_forwardPacket = forwardPacket;
	}

	public List<byte[]> get_alFullHttpRequest()
	{
		return _alFullHttpRequest;
	}
}
