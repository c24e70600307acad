/*
 * Plain holder for one server entry: its id, extra info, remote address and previous noop
 * timestamp. Only the id and extra info can be read back; the rest are write-only here.
 */
package cn.mivano.utils;

/**
 * ATServer返回的BS服务器
 */
public class CBSServer
{
	private String _serverId = "";
	private String _extInfo = "";
	private String _remoteHost = "";
	private int _remotePort = 0;
	private long _prevNoopDt = 0L;

	public String getServerId()
	{
		return _serverId;
	}

	public void setServerId(String serverId)
	{
		_serverId = serverId;
	}

	public String getExtInfo()
	{
		return _extInfo;
	}

	public void setExtInfo(String extInfo)
	{
		_extInfo = extInfo;
	}

	public void setRemoteHost(String remoteHost)
	{
		_remoteHost = remoteHost;
	}

	public void setRemotePort(int remotePort)
	{
		_remotePort = remotePort;
	}

	public void setPrevNoopDt(long prevNoopDt)
	{
		_prevNoopDt = prevNoopDt;
	}
}
