/*
 * Wraps one encoded packet, keeping the array as given rather than copying it.
 */
package cn.mivano.utils;

/**
 * 一个完整的UDP指令包（长度为CmdJoJo.DEF_CMD_LENGTH）
 */
public class CmdItem
{
	private byte[] _cmd;

	public CmdItem(byte[] cmd)
	{
		_cmd = cmd;
	}

	public byte[] getCmd()
	{
		return _cmd;
	}
}
