/*
 * Callbacks a listener implements to receive errors, notifications, received bytes, connection and
 * discovery results, FSK send lengths and log text.
 */
package bt.fsk;

public interface PosEvent {
	public void OnError(int errCode, String msg);

	public void OnNotify(int notifyCode, String msg);

	abstract public void onRecvData(byte[] recvBuf);

	public void OnPosConnect(boolean succ);
	public void OnBlueToothFindPos(boolean succ);
	public void OnFskSend(int len);
	public void OnLogInfo(String str);
}
