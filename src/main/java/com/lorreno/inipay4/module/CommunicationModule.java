/*
 * Opens TCP sockets to a remote host and moves text messages over them in two framings: raw bytes,
 * read back line by line until the peer closes, or a 4-byte big-endian length header followed by
 * that many body bytes. Every method is static and keeps no state. Callers get a socket from
 * getConnection, use a matching send/recv pair on it, and release it with closeConnection. Both
 * length-prefixed receivers share readBody, which loops over partial reads until the announced
 * byte count has arrived.
 */
package com.lorreno.inipay4.module;

import org.apache.log4j.Logger;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;

public class CommunicationModule {

	private CommunicationModule() {}

	/**
	 * No connect timeout applies here, because the constructor connects at once. timeOut is in
	 * seconds and becomes the read timeout, so 30 gives 30000 ms.
	 */
	public static Socket getConnection(String inetAddr, int port, int timeOut) throws Exception {
		Socket sock = new Socket(inetAddr, port);
		sock.setSoTimeout(timeOut * 1000);
		sock.setSendBufferSize(1024);
		sock.setReceiveBufferSize(1024);
		return sock;
	}

	public static Socket getConnection(String inetAddr, int port, int timeOut, Logger log, String pid) throws Exception {
		// The connect timeout is fixed at 5 seconds, separate from the read timeout passed in.
		int SOCKET_TIMEOUT_CONNECT = 5;
		Socket sock = null;

		log.info( pid + "PG ADDRESS(PORT) : " + inetAddr + "(" + port + ")");

		// A null or empty address returns null instead of throwing, so callers must check the
		// result before sending.
		if(null != inetAddr && inetAddr.length() > 0) {
			SocketAddress sockaddr = new InetSocketAddress(inetAddr, port);
			sock = new Socket();
			sock.connect(sockaddr, SOCKET_TIMEOUT_CONNECT*1000);
			sock.setSoTimeout(timeOut*1000);
			sock.setSendBufferSize(1024);
			sock.setReceiveBufferSize(1024);
		} else {
			sock = null;
		}
		return sock;
	}

	public static int send(Socket sock, String msg) throws Exception {
		DataOutputStream out = new DataOutputStream(sock.getOutputStream());
		// Text is encoded with the platform default charset, and the returned count is in bytes,
		// not characters.
		out.write(msg.getBytes(), 0, msg.getBytes().length);
		return out.size();
	}

	public static String recv(Socket sock) throws Exception {
		// Returns only when the peer closes its side, or throws on read timeout. Every line,
		// including the last, is re-terminated with CRLF.
		BufferedReader in = new BufferedReader( new InputStreamReader(sock.getInputStream()) );
		StringBuffer buffer = new StringBuffer();
		String strLine = "";
		while( (strLine = in.readLine()) != null )
		{
			buffer.append(strLine);
			buffer.append("\r\n");
		}
		return buffer.toString();
	}

	/**
	 * Exceptions from close are swallowed so cleanup code never throws.
	 */
	public static void closeConnection(Socket sock) {
		try {
			if(sock != null) {
				sock.close();
			}
		} catch (Exception e1) {
		}
	}

	public static int sendNsend(Socket sock, String msg) throws Exception {
		DataOutputStream out = new DataOutputStream(sock.getOutputStream());
		// The 4-byte header counts toward size(), so len1 is subtracted and only body bytes are
		// returned: a 10-byte body returns 10.
		out.writeInt(msg.getBytes().length);
		int len1 = out.size();
		out.write(msg.getBytes(), 0, msg.getBytes().length);
		int len2 = out.size();
		return (len2-len1);
	}

	public static String recvNrecv(Socket sock) throws Exception{
		DataInputStream in = new DataInputStream(sock.getInputStream());
		// Blocks for the 4-byte header and throws EOFException if the stream ends first.
		int len = in.readInt();
		byte[] b = readBody(in, len);
		return new String(b);
	}

	private static byte[] readBody(DataInputStream in, int len) throws IOException {
		if (len < 0) {
			throw new IOException("Invalid message length: " + len);
		}
		byte[] chunk = new byte[8192];
		// The initial capacity is capped at 8192, so a huge announced length does not preallocate
		// memory.
		ByteArrayOutputStream bout = new ByteArrayOutputStream(Math.min(len, chunk.length));
		int remaining = len;
		while (remaining > 0) {
			// A read may return fewer bytes than asked for. For len 10000 this reads up to 8192
			// bytes, then the remaining 1808.
			int n = in.read(chunk, 0, Math.min(chunk.length, remaining));
			if (n < 0) {
				throw new EOFException();
			}
			bout.write(chunk, 0, n);
			remaining -= n;
		}
		return bout.toByteArray();
	}

	/**
	 * 전송할 문자열의 길이를 int로 먼저 쓰고 본문을 전송한다.
	 * 길이는 pEncodeType 기준으로 계산한다.
	 * */
	public static int sendNsend(Socket sock, String msg, String pEncodeType) throws Exception {

	  DataOutputStream out = new DataOutputStream(sock.getOutputStream());
	  byte[] bytes_msg = msg.getBytes(pEncodeType);		// 한글처리를 위해 지정된 인코딩(기본 KSC5601) 사용
	  // The header counts bytes in pEncodeType, which can differ from msg.length() for multibyte
	  // text.
	  out.writeInt(bytes_msg.length);
	  int len1 = out.size();
	  out.write(bytes_msg, 0, bytes_msg.length);
	  out.flush();

	  int len2 = out.size();
	  return (len2-len1);
	}

	public static String recvNrecv(Socket sock, String pEncodeType) throws Exception{

	  DataInputStream in = new DataInputStream(sock.getInputStream());
	  int len = in.readInt();
	  byte[] b = readBody(in, len);
	  // This must use the same charset the sender used to encode the body.
	  return new String(b, pEncodeType);
	}

}
