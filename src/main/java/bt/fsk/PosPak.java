/*
 * Builds ISO 8583 request messages through static factories. Each one sets the two-byte message
 * type, adds fixed fields with AddGDBin or AddGDBcd, and adds variable fields as AddBitMap,
 * AddBCDLen and then the data, in rising field order. Terminal and merchant numbers come from
 * PosPara, and the pici and f11 values come from the TPos singleton. posMakePBOCXiaoFei and
 * posMakeYuE finish by asking the device for a MAC through HXPos, then polling the shared BlueConn
 * until it answers or 10 seconds pass.
 */
package bt.fsk;

public class PosPak {

	static ISO8583 posMakePosParaQuery(byte[] type, int recvedParaCnt) {
		ISO8583 p = new ISO8583();
		p.msgType[0] = (byte) 0x08;
		p.msgType[1] = (byte) 0x20;
		p.AddGDBin(41, PosPara.TermNo.getBytes());
		p.AddGDBin(42, PosPara.MerchNo.getBytes());
		p.AddBitMap(60);
		p.AddBCDLen(11, 2);
		p.AddBCDData("00".getBytes());
		p.AddBin(TPos.getObj().pici);
		p.AddBCDData(type);
		p.AddBitMap(62);
		p.AddBCDLen(3, 2);
		// Field 62 holds a 1 followed by the two-digit count: 5 received parameters give the three
		// bytes "105". The declared length of 3 holds only for counts 0 to 99.
		p.AddBin(String.format("1%02d", recvedParaCnt).getBytes());
		return p;
	}

	static ISO8583 posMakeDownLoadFinish(byte[] type) {
		ISO8583 p = new ISO8583();
		p.msgType[0] = (byte) 0x08;
		p.msgType[1] = (byte) 0x00;
		p.AddGDBin(41, PosPara.TermNo.getBytes());
		p.AddGDBin(42, PosPara.MerchNo.getBytes());
		p.AddBitMap(60);
		p.AddBCDLen(11, 2);
		p.AddBCDData("00".getBytes());
		p.AddBin(TPos.getObj().pici);
		p.AddBCDData(type);
		return p;
	}

	static ISO8583 posMakeDownLoadCert(PBOC_TLV t9f06, PBOC_TLV t9f22) {
		ISO8583 p = new ISO8583();
		p.msgType[0] = (byte) 0x08;
		p.msgType[1] = (byte) 0x00;
		p.AddGDBin(41, PosPara.TermNo.getBytes());
		p.AddGDBin(42, PosPara.MerchNo.getBytes());
		p.AddBitMap(60);
		p.AddBCDLen(11, 2);
		p.AddBCDData("00".getBytes());
		p.AddBin(TPos.getObj().pici);
		p.AddBCDData("3700".getBytes());

		byte[] f1 = t9f06.getTLVBuffer();
		byte[] f2 = t9f22.getTLVBuffer();

		// Field 62 is the two TLV encodings back to back, the t9f06 buffer first: buffers of 10
		// and 6 bytes give a 16-byte field.
		byte[] f62 = new byte[f1.length + f2.length];
		System.arraycopy(f1, 0, f62, 0, f1.length);
		System.arraycopy(f2, 0, f62, f1.length, f2.length);

		p.AddBitMap(62);
		p.AddBCDLen(f62.length, 2);
		p.AddBin(f62);// 文档格式要求。

		return p;
	}
	static ISO8583 posMakeEcho( ) {
		
		ISO8583 p = new ISO8583();

		p.msgType[0] = (byte) 0x08;
		p.msgType[1] = (byte) 0x20;
		p.AddGDBin(41, PosPara.TermNo.getBytes());
		p.AddGDBin(42, PosPara.MerchNo.getBytes());

    	// Field 60 here is ASCII text: "00", then the hex form of pici, then "301".
    	byte[] f60=("00"+Util.B2Hex(TPos.getObj().pici)+"301").getBytes();
		p.AddBitMap(60);
		p.AddBCDLen(11, 2);
		p.AddBCDData(f60);		
		return p;
	}
	static ISO8583 posMakeDownLoadAIDPara(PBOC_TLV t9f06) {

		ISO8583 p = new ISO8583();

		p.msgType[0] = (byte) 0x08;
		p.msgType[1] = (byte) 0x00;
		p.AddGDBin(41, PosPara.TermNo.getBytes());
		p.AddGDBin(42, PosPara.MerchNo.getBytes());

		p.AddBitMap(60);
		p.AddBCDLen(11, 2);
		p.AddBCDData("00".getBytes());
		p.AddBin(TPos.getObj().pici);
		p.AddBCDData("3800".getBytes());

		byte[] f1 = t9f06.getTLVBuffer();

		p.AddBitMap(62);
		p.AddBCDLen(f1.length, 2);
		p.AddBin(f1);// 文档格式要求。

		return p;

	}

	static ISO8583 posMakePBOCXiaoFei(byte[] mainAcct, String f22, byte[] card2,
			byte[] card3, byte[] pinDesblock, byte[] money, byte[] field55,
			byte[] field23, byte[] f14) {

		ISO8583 p = new ISO8583();

		p.msgType[0] = (byte) 0x02;
		p.msgType[1] = (byte) 0x00;

		if (mainAcct != null) {
			p.AddBitMap(2);
			// Field 2's length is counted on the bytes that PBOCUtil.delBCDRightF2Hex returns, not
			// on mainAcct.
			byte[] f2 = PBOCUtil.delBCDRightF2Hex(mainAcct);
			p.AddBCDLen(f2.length, 1);
			p.AddBCDData(f2);
		}

		p.AddGDBcd(3, "000000");
		p.AddGDBin(4, money);
		p.AddGDBcd(11,
				String.format("%06d", (TPos.getObj().f11)));

		if (f14 != null) {
			// Only the first two bytes of f14 are sent. A shorter array aborts the whole build
			// with null.
			if (f14.length < 2) {
				System.out.println("14域错误");
				return null;
			} else {
				byte[] t = new byte[2];
				System.arraycopy(f14, 0, t, 0, 2);
				p.AddGDBin(14, t);
			}
		}

		p.AddGDBcd(22, f22);

		if (field23 != null) {
			p.AddBitMap(23);
			// A one-byte field23 gets a leading 0x00, making two bytes.
			if (field23.length == 1) {
				p.AddBin(Util.HexToBin("00"));
			}
			p.AddBin(field23);
		}
		p.AddGDBcd(25, "00");
		p.AddGDBcd(26, "12");

		if (card2 != null) {
			// The first byte of card2 holds the length written to the message, and the rest is the
			// track data. Java bytes are signed, so a first byte of 0x80 or above reads as
			// negative and the field is left out.
			int cdlen = card2[0];
			if (cdlen > 0) {
				p.AddBitMap(35);
				p.AddBCDLen(cdlen, 1);
				byte[] c2 = new byte[card2.length - 1];
				System.arraycopy(card2, 1, c2, 0, c2.length);
				p.AddBin(c2);
			}
		}
		if (card3 != null) {
			int cdlen = card3[0];
			if (cdlen > 0) {
				p.AddBitMap(36);
				p.AddBCDLen(cdlen, 2);
				byte[] c3 = new byte[card3.length - 1];
				System.arraycopy(card3, 1, c3, 0, c3.length);
				p.AddBin(c3);
			}
		}

		p.AddGDBin(41, PosPara.TermNo.getBytes());
		p.AddGDBin(42, PosPara.MerchNo.getBytes());
		p.AddGDBin(49, "156".getBytes());
		// The PIN block is added whatever its length here, unlike posMakeYuE, which sends only an
		// 8-byte block.
		p.AddGDBin(52, pinDesblock);
		p.AddGDBcd(53, "2610000000000000");

		if (field55 != null) {
			p.AddBitMap(55);
			p.AddBCDLen(field55.length, 2);
			p.AddBin(field55);
		}

		p.AddBitMap(60);
		byte[] f60 = TPos.getObj().makeXiaoFeiField60();
		p.AddBCDLen(14, 2);
		p.AddBin(f60);

		// 生成MAC
		p.AddBitMap(64);

		// The MAC input is the whole message built so far minus its first 13 bytes, passed through
		// DESede.MacBufPad8 before sending.
		byte[] macbuf = new byte[p.GetBuf().length - 13];
		System.arraycopy(p.GetBuf(), 13, macbuf, 0, macbuf.length);

		HXPos.Log("请求pos计算mac");

		// Cleared before sending, so a reply left over from an earlier exchange is not taken as
		// this MAC.
		BlueConn.getObj().dataReceived = false;
		HXPos.getObj().SendCalMac(
				HXPos.makeKeyIndex(2, 0, 2),
				DESede.MacBufPad8(macbuf, 0, macbuf.length));
		long start = System.currentTimeMillis();
		// Busy-waits on the calling thread. The loop ends with mac2 appended only when a received
		// frame has 0x16 as its second byte and HXPos.Parse accepts it. After 10000 ms the method
		// returns null instead.
		while (true) {
			long now = System.currentTimeMillis();
			if (now - start > 10000) {
				System.out.println("获取mac返回值超时");
				p = null;
				break;
			}

			if (BlueConn.getObj().dataReceived) {// 轮询查询应答标志
				byte[] rdata = BlueConn.getObj().getRecvData();
				HXPos.Log("recved:" + Util.B2Hex(rdata));
				if (rdata[1] == 0x16) {
					HXPos.PosData ResultData = HXPos.Parse(rdata);
					if (ResultData != null) {
						p.AddBin(ResultData.mac2);
						break;
					}
				}
			}
		}
		return p;

	}

	// 签到，作为一个工具函数，生成一个签到报文
	static ISO8583 posMakeQianDao(String op, String f60_3)
	{
		ISO8583 p = new ISO8583();
		p.AddGDBcd(11, String.format("%06d",(TPos.getObj().f11)));
		System.out.println("流水号:"+TPos.getObj().f11);
		p.msgType[0]=(byte) 0x08;
		p.msgType[1] = (byte) 0x00;
		p.AddGDBin(41, PosPara.TermNo.getBytes());
		p.AddGDBin(42, PosPara.MerchNo.getBytes());

    	// Field 60 is "00000012" followed by f60_3 as ASCII. The declared length stays 11 whatever
    	// f60_3 holds.
    	byte[] f60=("00000012"+f60_3).getBytes();
		p.AddBitMap(60);
		p.AddBCDLen(11, 2); // 60域长度
		p.AddBCDData(f60);	
		p.AddBitMap(63);
		// The length written is op.length(), a character count, which matches the bytes from
		// op.getBytes() only for single-byte characters.
		p.AddBCDLen(op.length(), 2);
		p.AddBin(op.getBytes());

		return p;
	}

	static void desCD(byte buf[], int endpos) {
		if (buf.length < 8) {
			System.out.println("磁道2长度不足8字节");
			return;
		}
		byte[] enpart = new byte[8];
		// Encrypts 8 bytes in place under trkKey: with endpos 20, bytes 11 to 18 are replaced and
		// bytes 19 onward are untouched.
		System.arraycopy(buf, endpos - 9, enpart, 0, 8);
		byte[] endata=DESede.encrypt3(enpart,TPos.getObj().trkKey);
		System.arraycopy(endata,0,buf,endpos - 9,8);

	}
	static ISO8583 posMakeYuE(byte[] mainAcct, String f22, byte[] card2,
			byte[] card3, byte[] field55, byte[] pinDesblock, byte[] f14, byte[] f23) {

		ISO8583 p = new ISO8583();
		p.msgType[0] = (byte) 0x02;
		p.msgType[1] = (byte) 0x00;

		if (mainAcct != null) {
			p.AddBitMap(2);
			byte[] f2 = PBOCUtil.delBCDRightF2Hex(mainAcct);
			p.AddBCDLen(f2.length, 1);
			p.AddBCDData(f2);
		}

		p.AddGDBcd(3, "310000");
		p.AddGDBcd(11, String.format("%06d",(TPos.getObj().f11)));
		if (f14 != null) {
			if (f14.length < 2) {
				System.out.println("14域错误");
				return null;
			} else {
				byte[] t = new byte[2];
				System.arraycopy(f14, 0, t, 0, 2);
				p.AddGDBin(14, t);
			}
		}

		p.AddGDBcd(22, f22);

		
		   // A one-byte f23 is sent as 0x00 followed by that byte. Two bytes are sent as they are,
		   // and any other length leaves field 23 out.
		   if (f23 != null) { 
			   if (f23.length==1)
		       {
		       byte[] t=new byte[2];
		       t[1]=f23[0];
		       p.AddGDBin(23, t);
		       }
		       else if (f23.length==2)  p.AddGDBin(23, f23);
		   }
		 
		p.AddGDBcd(25, "00");
		p.AddGDBcd(26, "12");

		if (card2 != null) {
			int cdlen = card2[0];
			if (cdlen > 0) {
				p.AddBitMap(35);
				p.AddBCDLen(cdlen, 1);
				byte[] c2 = new byte[card2.length - 1];// 去掉头字节
				System.arraycopy(card2, 1, c2, 0, c2.length);
				p.AddBin(c2);
			}
		}

		if (card3 != null) {
			int cdlen = card3[0];
			if (cdlen > 0) {
				p.AddBitMap(36);
				p.AddBCDLen(cdlen, 2);
				byte[] c3 = new byte[card3.length - 1];// 去掉头字节

				System.arraycopy(card3, 1, c3, 0, c3.length);
				p.AddBin(c3);
			}
		}

		p.AddGDBin(41, PosPara.TermNo.getBytes());
		p.AddGDBin(42, PosPara.MerchNo.getBytes());
		p.AddGDBin(49, "156".getBytes());
		if (pinDesblock != null && pinDesblock.length == 8) {
			p.AddGDBin(52, pinDesblock);
		}
		p.AddGDBcd(53, "2610000000000000");

		if (field55 != null) {
			p.AddBitMap(55);
			p.AddBCDLen(field55.length, 2);
			p.AddBin(field55);
		}

		p.AddBitMap(60);
		byte[] f60 = TPos.getObj().makeYuEField60();

		// Unlike posMakePBOCXiaoFei, the field 60 length is taken from the array, and the bytes go
		// through AddBCDData.
		p.AddBCDLen(f60.length, 2);
		p.AddBCDData(f60);	

		// 生成MAC
		p.AddBitMap(64);

		// This is the same MAC exchange as posMakePBOCXiaoFei: the first 13 bytes are skipped,
		// dataReceived is cleared first, and polling lasts up to 10 seconds, with null on timeout.
		byte[] macbuf = new byte[p.GetBuf().length - 13];
		System.arraycopy(p.GetBuf(), 13, macbuf, 0, macbuf.length);

		
		BlueConn.getObj().dataReceived = false;
		HXPos.getObj().SendCalMac(
				HXPos.makeKeyIndex(2, 0, 2),
				DESede.MacBufPad8(macbuf, 0, macbuf.length));
		long start = System.currentTimeMillis();
		while (true) {
			long now = System.currentTimeMillis();
			if (now - start > 10000) {
				System.out.println("获取mac返回值超时");
				p = null;
				break;
			}

			if (BlueConn.getObj().dataReceived) {// 轮询查询应答标志
				byte[] rdata = BlueConn.getObj().getRecvData();
				if (rdata[1] == 0x16) {
					HXPos.getObj();
					HXPos.PosData ResultData = HXPos.Parse(rdata);
					if (ResultData != null) {
						System.out.println("res="+Util.B2Hex(ResultData.mac2));
						p.AddBin(ResultData.mac2);
						break;
					}
				}
			}
		}

		return p;

	}
}
