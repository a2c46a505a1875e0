/*
 * Performs one blocking request and reply exchange of ISO8583 packets with the bank host whose
 * address and port come from PosPara. The caller supplies both packets: the send buffer is written
 * out, and the reply bytes are copied into the receive packet. When connecting or waiting for the
 * reply fails, a message with code 1000 and a text goes to mHandler, if one is set. The method
 * returns true only when a reply longer than 21 bytes arrives.
 */
package bt.fsk;

import android.os.Handler;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;

public class Tcp{

    /**
     * Set by the caller to receive failure notices; when it is null, the notices are skipped.
     */
    public static Handler mHandler;

	public static boolean tcpSendAndRecv(ISO8583 sendpak,ISO8583 recvpak){
		Socket sock = new Socket();
		try {
			// Linger on with a zero timeout makes close reset the connection at once instead of
			// waiting to drain unsent data.
			sock.setSoLinger(true, 0);
			
			System.out.println(String.format("连接银行后台%s:%d", PosPara.BankIP,PosPara.BankPort));
			InetSocketAddress sip = new InetSocketAddress(PosPara.BankIP, PosPara.BankPort);
			sock.connect(sip, 3000);
		} catch (IOException e1) {
			e1.printStackTrace();
			if(null != mHandler)
				mHandler.obtainMessage(1000, "连接POSP失败").sendToTarget();
			return false;
		}	
	
		try{
			DataInputStream is = new DataInputStream(sock.getInputStream());
			DataOutputStream os = new DataOutputStream(sock.getOutputStream());
			byte[] sbuf = sendpak.GetBuf();
			System.out.println("tcpsend:"+Util.BinToHex(sbuf, 0, sbuf.length));
			Map<Integer, byte[]> fmap = new HashMap<Integer, byte[]>();
			sendpak.Parse(fmap);
			os.write(sbuf,0,sbuf.length);
			os.flush();
			// The 9000 ms read timeout applies from here on, so a silent host makes read throw,
			// and the catch below reports it as a failed wait.
			sock.setSoTimeout(9000);
			
			byte[] sockRecvBuf = new byte[1024];
			int sockRecvLen=0;
			// One read of at most 1024 bytes is taken as the whole reply.
			sockRecvLen=is.read(sockRecvBuf);
			if(sockRecvLen > 0){
				System.out.println("tcprecv:"+ Util.BinToHex(sockRecvBuf, 0, sockRecvLen));
				// A reply of 1 to 21 bytes falls through and ends in false.
				if(sockRecvLen > 21){
					recvpak.CopyData(sockRecvBuf, 0);
					return true;
				}
			}else{
				System.out.println("接收数据错误");
				sock.close();
				return false;
			}
			sock.close();
		}catch(IOException e){
			if(null != mHandler)
				mHandler.obtainMessage(1000, "等待POSP返回数据失败").sendToTarget();
			e.printStackTrace();
			return false;
		}finally{
			try{
				sock.close();
			}catch(IOException e2){
				e2.printStackTrace();
			}
		}
		return false;		
	}
}
