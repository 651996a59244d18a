/*
 * Stand-in for the payment gateway and its relay pages, which can't be reached here. A plain
 * stand-in, not the gateway: it checks the merchant's signature, answers each request with a
 * result computed from it, signs the answer with pg/pgpriv.pem and echoes Ack frames. Its HTTP
 * side serves the basis info, the mobile phone verification pages, the card point inquiry and the
 * error collector that the library reaches by host name (see stubs/hosts).
 *
 *   java -cp 'target/classes:target/lib/*' pg.PgStandIn INIPAYHOME [pgPort=9102] [httpPort=80]
 */
package pg;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class PgStandIn {

	/** Commands whose answers are encrypted for the merchant, as parseMessage decrypts them. */
	private static final List<String> WRAPPED = Arrays.asList("PayIt", "RePay", "ReqRealBill");
	private static final String MOBIL_RC4_KEY = "MOBIL_RC4_KEY_PLACEHOLDER";
	private static final String POINT_RC4_KEY = "ENCRYPT_KEY_HERE";

	private final String home;
	private final PrivateKey pgKey;
	private final ServerSocket pgServer;
	private final HttpServer httpServer;
	private final SecureRandom random = new SecureRandom();
	/** hsid to the phoneid and one-time number issued for it by VERIFY. */
	private final Map<String, String[]> issued = new ConcurrentHashMap<String, String[]>();
	/** Error reports received by /cgi-bin/g.cgi, as "err_code mid tid type". */
	public final List<String> reports = Collections.synchronizedList(new ArrayList<String>());

	public static void main(String[] args) throws Exception {
		PgStandIn standIn = new PgStandIn(args[0], args.length > 1 ? Integer.parseInt(args[1]) : 9102,
				args.length > 2 ? Integer.parseInt(args[2]) : 80);
		System.out.println("PG stand-in: gateway on port " + standIn.getPgPort() + ", HTTP on port "
				+ standIn.httpServer.getAddress().getPort());
	}

	public PgStandIn(String home, int pgPort, int httpPort) throws Exception {
		this.home = home;
		String pem = new String(Files.readAllBytes(new File(home, "pg/pgpriv.pem").toPath()), "US-ASCII");
		byte[] der = Base64.getMimeDecoder().decode(pem.replaceAll("-----[A-Z ]+-----", ""));
		pgKey = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(der));

		InetAddress loopback = InetAddress.getLoopbackAddress();
		pgServer = new ServerSocket(pgPort, 50, loopback);
		httpServer = HttpServer.create(new InetSocketAddress(loopback, httpPort), 0);
		httpServer.createContext("/", this::serveHttp);
		httpServer.start();
		Thread acceptor = new Thread(() -> {
			while (!pgServer.isClosed()) {
				try {
					Socket socket = pgServer.accept();
					Thread connection = new Thread(() -> serve(socket));
					connection.setDaemon(true);
					connection.start();
				} catch (Exception e) {
					// closed
				}
			}
		});
		acceptor.setDaemon(true);
		acceptor.start();
	}

	public int getPgPort() {
		return pgServer.getLocalPort();
	}

	// ---- the gateway socket: 4-byte length, then KSC5601 text (or the merchant's encodecharset) ----

	private void serve(Socket socket) {
		try (Socket s = socket) {
			s.setSoTimeout(30000);
			DataInputStream in = new DataInputStream(s.getInputStream());
			DataOutputStream out = new DataOutputStream(s.getOutputStream());
			byte[] request = readFrame(in);
			String charset = charsetOf(request);
			writeFrame(out, answer(new String(request, charset)), charset);
			String ack;
			try {
				ack = new String(readFrame(in), charset);
			} catch (EOFException e) {
				return;
			}
			if (ack.startsWith("Ack:")) {
				System.out.println("PG << " + ack + " (echoed)");
				writeFrame(out, ack, charset);
			}
		} catch (Exception e) {
			System.out.println("PG connection: " + e);
		}
	}

	private static byte[] readFrame(DataInputStream in) throws Exception {
		byte[] body = new byte[in.readInt()];
		in.readFully(body);
		return body;
	}

	/** KSC5601 where the bytes are valid KSC5601, else UTF-8 (a merchant's encodecharset=UTF-8). */
	private static String charsetOf(byte[] body) {
		try {
			Charset.forName("KSC5601").newDecoder().decode(ByteBuffer.wrap(body));
			return "KSC5601";
		} catch (CharacterCodingException e) {
			return "UTF-8";
		}
	}

	private static void writeFrame(DataOutputStream out, String text, String charset) throws Exception {
		byte[] body = text.getBytes(charset);
		out.writeInt(body.length);
		out.write(body);
		out.flush();
	}

	String answer(String request) throws Exception {
		Map<String, String> fields = new HashMap<String, String>();
		for (String line : request.split("\r\n")) {
			int colon = line.indexOf(':');
			if (colon > 0) {
				fields.put(line.substring(0, colon), line.substring(colon + 1).trim());
			}
		}
		int tail = request.indexOf("Tail: ");
		PublicKey merchantKey = verify(fields.get("MID"), tail < 0 ? request : request.substring(0, tail), fields.get("Tail"));
		String command = fields.get("InitechCash");

		StringBuilder body = new StringBuilder();
		if (merchantKey != null) {
			body.append("ResultCode: 00\r\nResultMsg: [0000] [").append(command).append(" OK]\r\n");
		} else {
			body.append("ResultCode: 01\r\nResultMsg: [0101] [no merchant certificate verifies the signature]\r\n");
		}
		for (String name : new String[] {"TID", "MID", "Price"}) {
			if (fields.containsKey(name)) {
				body.append(name).append(": ").append(fields.get(name)).append("\r\n");
			}
		}
		System.out.println("PG << " + command + " " + fields.get("MID") + "  >> " + body.toString().replace("\r\n", " | "));
		String text = (merchantKey != null && WRAPPED.contains(command)) ? wrap(body.toString(), merchantKey) : body.toString();

		Signature signature = Signature.getInstance("SHA1withRSA");
		signature.initSign(pgKey);
		signature.update(text.getBytes("EUC-KR"));
		return text + "Tail: " + Base64.getEncoder().encodeToString(signature.sign()) + "\r\n";
	}

	/** The public key of the first merchant certificate that verifies the request's Tail, or null. */
	private PublicKey verify(String mid, String signed, String tail) {
		for (String dir : new String[] {mid, "mkey", "inilite000"}) {
			File certFile = new File(home, "key/" + dir + "/mcert.pem");
			if (dir == null || tail == null || !certFile.isFile()) {
				continue;
			}
			try (InputStream in = new FileInputStream(certFile)) {
				PublicKey key = CertificateFactory.getInstance("X.509").generateCertificate(in).getPublicKey();
				Signature signature = Signature.getInstance("SHA1withRSA");
				signature.initVerify(key);
				// The library signs the EUC-KR bytes of its text (getSign).
				signature.update(signed.getBytes("EUC-KR"));
				if (signature.verify(Base64.getMimeDecoder().decode(tail))) {
					return key;
				}
			} catch (Exception e) {
				// not this certificate
			}
		}
		return null;
	}

	/** DESede/CBC under a fresh key and IV; the key RSA-encrypted for the merchant. */
	private String wrap(String body, PublicKey merchantKey) throws Exception {
		byte[] key = new byte[24];
		byte[] iv = new byte[8];
		random.nextBytes(key);
		random.nextBytes(iv);
		Cipher des = Cipher.getInstance("DESede/CBC/PKCS5Padding");
		des.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "DESede"), new IvParameterSpec(iv));
		byte[] encrypted = des.doFinal(body.getBytes("EUC-KR"));
		Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		rsa.init(Cipher.ENCRYPT_MODE, merchantKey);
		byte[] rsaBlock = rsa.doFinal(key);
		byte[] sessionKey = Arrays.copyOf(rsaBlock, rsaBlock.length + 8);
		System.arraycopy(iv, 0, sessionKey, rsaBlock.length, 8);
		Base64.Encoder base64 = Base64.getEncoder();
		return "SessionKey: " + base64.encodeToString(sessionKey) + "\r\nEncrypted: " + base64.encodeToString(encrypted) + "\r\n";
	}

	// ---- the HTTP side ----

	private void serveHttp(HttpExchange exchange) {
		try {
			String path = exchange.getRequestURI().getPath();
			String query = exchange.getRequestURI().getRawQuery();
			if ("POST".equals(exchange.getRequestMethod())) {
				query = new String(readAll(exchange.getRequestBody()), "US-ASCII");
			}
			Map<String, String> params = parseForm(query, "EUC-KR");
			String answer;
			if (path.equals("/iniwallet60/INIwallet60.jsp")) {
				answer = "acceptmethod=Card:HPP(13):VBank|HPPBLCPID=CP" + params.get("mid");
			} else if (path.equals("/hpp/HppVerify_Ver2.jsp") || path.equals("/hpp/HppAuth_Ver2.jsp")) {
				byte[] key = MOBIL_RC4_KEY.getBytes();
				Map<String, String> fields = parseForm(new String(rc4(Cipher.DECRYPT_MODE, key,
						Base64.getMimeDecoder().decode(params.get("data")))), null);
				answer = Base64.getEncoder().encodeToString(rc4(Cipher.ENCRYPT_MODE, key, phoneAnswer(fields).getBytes()));
			} else if (path.equals("/point/point_inquiry.jsp")) {
				Map<String, String> fields = parseForm(new String(rc4(Cipher.DECRYPT_MODE, POINT_RC4_KEY.getBytes(),
						Base64.getMimeDecoder().decode(params.get("reqdata")))), null);
				answer = pointAnswer(fields);
			} else if (path.equals("/cgi-bin/g.cgi")) {
				String report = params.get("err_code") + " " + params.get("mid") + " " + params.get("tid") + " " + params.get("type");
				reports.add(report);
				System.out.println("Error report: " + report);
				answer = "OK";
			} else {
				exchange.sendResponseHeaders(404, -1);
				return;
			}
			byte[] bytes = answer.getBytes("EUC-KR");
			exchange.getResponseHeaders().set("Content-Type", "text/plain");
			exchange.sendResponseHeaders(200, bytes.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(bytes);
			}
		} catch (Exception e) {
			System.out.println("HTTP " + exchange.getRequestURI() + ": " + e);
			try {
				exchange.sendResponseHeaders(500, -1);
			} catch (Exception ignored) {
				// already answered
			}
		} finally {
			exchange.close();
		}
	}

	/** msgtype 02 (VERIFY) issues a phoneid and a one-time number; 03 (AUTH) checks them. */
	private String phoneAnswer(Map<String, String> fields) {
		String hsid = fields.get("hsid");
		if ("02".equals(fields.get("msgtype"))) {
			String[] phone = {"PH" + (100000000 + random.nextInt(900000000)), String.valueOf(100000 + random.nextInt(900000))};
			issued.put(hsid, phone);
			return "retcode=0000&retmsg=verify number sent&phoneid=" + phone[0] + "&authnumber=" + phone[1];
		}
		String[] phone = issued.get(hsid);
		if (phone != null && phone[0].equals(fields.get("phoneid")) && phone[1].equals(fields.get("authnumber"))) {
			issued.remove(hsid);
			return "retcode=0000&retmsg=auth OK&phoneid=" + phone[0];
		}
		return "retcode=1001&retmsg=auth number does not match";
	}

	/** The card's balance from stubs/points.properties, keyed by card number. */
	private String pointAnswer(Map<String, String> fields) throws Exception {
		Properties points = new Properties();
		try (InputStream in = new FileInputStream("stubs/points.properties")) {
			points.load(in);
		}
		String balance = points.getProperty(fields.get("cardno"));
		if (balance == null) {
			return "rc=01&rm=" + URLEncoder.encode("등록되지 않은 카드입니다", "EUC-KR");
		}
		return "rc=00&rm=" + URLEncoder.encode("조회성공", "EUC-KR") + "&point=" + balance + "&mid=" + fields.get("mid");
	}

	private static byte[] rc4(int mode, byte[] key, byte[] data) throws Exception {
		Cipher cipher = Cipher.getInstance("ARCFOUR");
		cipher.init(mode, new SecretKeySpec(key, "ARCFOUR"));
		return cipher.doFinal(data);
	}

	private static Map<String, String> parseForm(String text, String urlCharset) throws Exception {
		Map<String, String> form = new HashMap<String, String>();
		if (text == null) {
			return form;
		}
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				String value = pair.substring(eq + 1);
				form.put(pair.substring(0, eq), urlCharset == null ? value : URLDecoder.decode(value, urlCharset));
			}
		}
		return form;
	}

	private static byte[] readAll(InputStream in) throws Exception {
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0; ) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}
}
