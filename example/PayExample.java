/*
 * The README's example: fills an INIdata from key=value arguments and calls the library as a
 * merchant's page would, then prints every result field, sorted.
 *   type=formauthhpp          -> INIpay.authRequest
 *   point                     -> INIpoint.inquriyPoint
 *   any other type            -> INIpay.payRequest, and with "ack" then INIpay.payAck
 *
 *   java -Djdk.net.hosts.file=stubs/hosts -cp 'target/classes:target/lib/*' example/PayExample.java key=value ... [ack] [point]
 */
import com.lorreno.inipay4.INIpay;
import com.lorreno.inipay4.INIpoint;
import com.lorreno.inipay4.util.INIdata;

import java.util.Map;
import java.util.TreeMap;

public class PayExample {

	@SuppressWarnings("unchecked")
	public static void main(String[] args) {
		INIdata data = new INIdata();
		boolean ack = false;
		boolean point = false;
		for (String arg : args) {
			if ("ack".equals(arg)) {
				ack = true;
			} else if ("point".equals(arg)) {
				point = true;
			} else {
				// Each other argument must hold an '='; without one indexOf gives -1 and substring
				// throws. Only the first '=' splits, so the value keeps any later ones.
				data.setData(arg.substring(0, arg.indexOf('=')), arg.substring(arg.indexOf('=') + 1));
			}
		}

		INIpay pay = new INIpay();
		INIdata result;
		if (point) {
			result = new INIpoint().inquriyPoint(data);
		} else if ("formauthhpp".equals(data.getData("type"))) {
			result = pay.authRequest(data);
		} else {
			result = pay.payRequest(data);
		}
		// The result is copied into a TreeMap only so that the fields print sorted by key.
		for (Map.Entry<?, ?> field : new TreeMap<Object, Object>(result).entrySet()) {
			System.out.println(field.getKey() + "=" + field.getValue());
		}
		if (ack) {
			// payAck is asked of the same INIpay that made the request.
			System.out.println("payAck=" + pay.payAck());
		}
	}
}
