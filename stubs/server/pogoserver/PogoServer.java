// Stand-in for the Pogo message server, which cannot be had: it speaks the protocol the app's
// ComManager and PogoMessageParser speak (see the README), over HTTP and HTTPS on 127.0.0.1,
// and computes each answer from the request and its data file (amato.xml beside this folder).
package pogoserver;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.StringReader;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

public class PogoServer {

	private final File folder;
	private volatile Node data;
	private final HttpServer http;
	private final HttpsServer https;
	/** Activated users: phone number to {first name, e-mail}. */
	private final Map<String, String[]> activations = new ConcurrentHashMap<String, String[]>();
	private final AtomicInteger lastOrderId = new AtomicInteger(1000);
	private volatile String lastOrder = null;

	/**
	 * @param dataFile the data file; its folder holds media/
	 * @param keyStore PKCS12 key store with the TLS key and certificate
	 */
	public PogoServer(File dataFile, File keyStore, char[] password, int httpPort, int httpsPort) throws Exception {
		folder = dataFile.getAbsoluteFile().getParentFile();
		useData(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8));

		InetAddress loopback = InetAddress.getByName("127.0.0.1");
		http = HttpServer.create(new InetSocketAddress(loopback, httpPort), 0);
		https = HttpsServer.create(new InetSocketAddress(loopback, httpsPort), 0);
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(keyStore)) {
			keys.load(in, password);
		}
		KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keyManagers.init(keys, password);
		SSLContext tls = SSLContext.getInstance("TLS");
		tls.init(keyManagers.getKeyManagers(), null, null);
		https.setHttpsConfigurator(new HttpsConfigurator(tls));

		HttpHandler handler = new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				serve(exchange);
			}
		};
		http.createContext("/", handler);
		https.createContext("/", handler);
		http.start();
		https.start();
	}

	public int httpPort() {
		return http.getAddress().getPort();
	}

	public int httpsPort() {
		return https.getAddress().getPort();
	}

	/** Points the app's settings (see the README) at this server. */
	public void publishSettings() {
		System.setProperty("pogo.server", "127.0.0.1:" + httpPort() + "/AppServer");
		System.setProperty("pogo.ssl.server", "127.0.0.1:" + httpsPort() + "/AppServer");
		System.setProperty("pogo.search.url", "https://127.0.0.1:" + httpsPort() + "/MessageServer/HandHeldMessageDispatcher");
		System.setProperty("pogo.trending.url", "http://127.0.0.1:" + httpPort() + "/mobidines/api/v1/");
	}

	public void stop() {
		http.stop(0);
		https.stop(0);
	}

	/** Replaces the server's data, as when the restaurant publishes a new version. */
	public void useData(String xml) throws Exception {
		data = Node.parse(new StringReader(xml));
	}

	/** The e-mail the user of that phone number activated with, or null. */
	public String activatedEmail(String phoneNumber) {
		String[] user = activations.get(phoneNumber);
		return user == null ? null : user[1];
	}

	/** The last order the server took, as it came. */
	public String lastOrder() {
		return lastOrder;
	}

	private void serve(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String host = exchange.getRequestHeaders().getFirst("Host");
		try {
			if (path.endsWith("/HandHeldMessageDispatcher") && exchange.getRequestMethod().equals("POST")) {
				String request = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
				reply(exchange, 200, "text/xml; charset=utf-8", dispatch(Node.parse(new StringReader(request))).replace("{HOST}", host));
			} else if (path.matches(".*/media/[^/]+")) {
				File file = new File(new File(folder, "media"), new File(path).getName());
				if (file.isFile())
					reply(exchange, 200, "image/png", Files.readAllBytes(file.toPath()));
				else
					reply(exchange, 404, "text/plain", "no such file");
			} else if (path.matches("/mobidines/api/v1/[^/]+/trending")) {
				reply(exchange, 200, "application/json", trending(path.split("/")[4], host));
			} else if (path.matches(".*/about/[^/]+\\.html")) {
				Node channel = channel(new File(path).getName().replace(".html", ""));
				if (channel == null)
					reply(exchange, 404, "text/plain", "no such channel");
				else
					reply(exchange, 200, "text/html", "<html><body><h1>" + Node.escape(channel.textOf("ChannelName")) + "</h1><p>"
							+ Node.escape(channel.textOf("ChannelText")) + "</p></body></html>");
			} else {
				reply(exchange, 404, "text/plain", "not found");
			}
		} catch (Exception ex) {
			reply(exchange, 500, "text/plain", String.valueOf(ex));
		}
	}

	private String dispatch(Node message) {
		Node header = message.find("MessageHeader");
		Node body = message.find("MessageBody");
		String clsId = header.textOf("clsId");
		String channelCode = header.textOf("channelCode");
		Node channel = channel(channelCode);

		String payload;
		if (clsId.equals("activateUser")) {
			payload = activate(body.find("ActivationInfo"));
		} else if (clsId.equals("getMediaChannelInfo")) {
			channel = channel(body.textOf("ChannelCode"));
			if (channel == null)
				return error("Unknown channel: " + body.textOf("ChannelCode"));
			payload = xml(channel.find("MediaChannel"));
		} else if (clsId.equals("formSearch")) {
			if (channel == null)
				return error("Unknown channel: " + channelCode);
			payload = search(channel, body.find("LocationSearchForm"));
		} else if (clsId.equals("menuOrder")) {
			if (channel == null)
				return error("Unknown channel: " + channelCode);
			payload = order(channel, body.find("MenuOrderRequest"));
		} else {
			return error("Unknown message: " + clsId);
		}
		if (payload.startsWith("<ns2:PogoReturnMessage"))
			return payload;

		// an app older than the data gets the update notice, a channel older than the data the push message
		boolean update = older(header.textOf("appVersion"), data.attrs.get("appVersion"));
		String push = channel == null ? "" : pushMessage(channel, header.textOf("channelVersion"));
		String status = update ? (push.isEmpty() ? "SUCESS_WITH_APPUPDATE" : "SUCESS_WITH_APPUPDATE_PUSHMESSAGE")
				: (push.isEmpty() ? "SUCCESS" : "SUCESS_WITH_PUSHMESSAGE");
		if (update)
			payload += "<AppUpdate><Mandatory>" + data.attrs.get("updateMandatory") + "</Mandatory><DownloadUrl>" + Node.escape(data.attrs.get("updateUrl"))
					+ "</DownloadUrl><AppVersion>" + data.attrs.get("appVersion") + "</AppVersion><Description>"
					+ Node.escape(data.attrs.get("updateDescription")) + "</Description></AppUpdate>";
		return answer(status, payload + push);
	}

	private String activate(Node info) {
		String phone = info.textOf("phoneNumber");
		if (phone.isEmpty() || info.textOf("email").isEmpty() || info.textOf("firstName").isEmpty())
			return error("Name, phone number and e-mail are required");
		activations.put(phone, new String[] { info.textOf("firstName"), info.textOf("email") });
		return "";
	}

	private String search(Node channel, Node form) {
		String storeId = form.textOf("StoreID");
		StringBuilder stores = new StringBuilder();
		Node found = null;
		for (Node store : channel.find("Stores").all("StoreLocations")) {
			if (storeId.isEmpty() || store.textOf("Id").equals(storeId)) {
				store.write(stores);
				found = store;
			}
		}
		if (found == null)
			return error("Your search returned no results");
		if (form.textOf("DownloadMenu").equals("true") && !storeId.isEmpty()) {
			for (Node menu : channel.find("StoreMenus").all("StoreMenu"))
				if (menu.attrs.get("menuId").equals(found.textOf("MenuId")))
					menu.write(stores);
		}
		return stores.toString();
	}

	private String order(Node channel, Node order) {
		Node store = null;
		for (Node candidate : channel.find("Stores").all("StoreLocations"))
			if (candidate.textOf("Id").equals(order.textOf("StoreId")))
				store = candidate;
		if (store == null)
			return error("Unknown store: " + order.textOf("StoreId"));
		if (!store.textOf("isOpen").equals("1"))
			return error(store.textOf("Name") + " is closed now");

		String method = order.textOf("DeliveryMethod");
		String allowed = store.textOf("AllowDvry");
		if (!(method.equals("1") && (allowed.equals("1") || allowed.equals("3"))) && !(method.equals("2") && (allowed.equals("2") || allowed.equals("3"))))
			return error(store.textOf("Name") + " does not take this delivery method");

		String paymentId = order.textOf("PaymentMethodID");
		boolean paymentAllowed = false;
		for (Node methods : store.all("DvryPaymentMtds"))
			if (methods.textOf("DvryMethod").equals(method) && Arrays.asList(methods.textOf("DvryPayMtdIds").split(",")).contains(paymentId))
				paymentAllowed = true;
		if (!paymentAllowed)
			return error("This payment method is not accepted for this delivery method");
		for (Node payment : channel.find("PaymentMethods").all("PaymentMethod")) {
			if (!payment.textOf("PaymentMethodID").equals(paymentId))
				continue;
			for (Node field : payment.all("FieldInfo")) {
				String value = "";
				for (Node given : order.find("PaymentInfo").all("PaymentField"))
					if (given.textOf("ID").equals(field.textOf("ID")))
						value = given.textOf("Value");
				if (field.textOf("Required").equals("1") && value.isEmpty())
					return error(field.textOf("Label") + " is required");
			}
		}

		BigDecimal itemsTotal = new BigDecimal(0);
		for (Node item : order.all("OrderedItem")) {
			if (menuItem(channel, store, item.textOf("ItemId")) == null)
				return error("Unknown menu item: " + item.textOf("ItemId"));
			itemsTotal = itemsTotal.add(new BigDecimal(item.textOf("Price")));
		}
		if (itemsTotal.signum() == 0)
			return error("The order has no items");
		if (itemsTotal.compareTo(new BigDecimal(order.textOf("TotalPrice"))) != 0)
			return error("The order total does not match its items");

		lastOrder = xml(order);
		String wait = store.attrs.get(method.equals("2") ? "waitDelivery" : "waitPickup");
		String confirmation = store.attrs.get("confirmation");
		return "<MenuOrderResponse><OrderId>" + lastOrderId.incrementAndGet() + "</OrderId><ExpectedWaitMinutes>" + wait + "</ExpectedWaitMinutes>"
				+ (confirmation == null ? "" : "<CustomConfirmationMessage>" + Node.escape(confirmation) + "</CustomConfirmationMessage>")
				+ "</MenuOrderResponse>";
	}

	/** The item of that id on the channel's menu or on the store's own menu. */
	private Node menuItem(Node channel, Node store, String itemId) {
		for (Node menu : new Node[] { channel.find("ChannelMenu"), menuOf(channel, store) }) {
			if (menu == null)
				continue;
			for (Node category : menu.all("Category"))
				for (Node item : category.all("MenuItem"))
					if (item.textOf("MenuItemId").equals(itemId))
						return item;
		}
		return null;
	}

	private Node menuOf(Node channel, Node store) {
		for (Node menu : channel.find("StoreMenus").all("StoreMenu"))
			if (menu.attrs.get("menuId").equals(store.textOf("MenuId")))
				return menu;
		return null;
	}

	private String pushMessage(Node channel, String channelVersion) {
		Node userMessage = channel.find("UserMessage");
		if (userMessage != null)
			return "<PushMessage><MessageType>SHOW_USER_MESSAGE</MessageType><isMandatory>" + userMessage.attrs.get("mandatory")
					+ "</isMandatory><MessageArgs><UserMessageText>" + Node.escape(userMessage.text()) + "</UserMessageText></MessageArgs></PushMessage>";
		if (!channelVersion.isEmpty() && older(channelVersion, channel.textOf("ChannelVersion")))
			return "<PushMessage><MessageType>UPDATE_MEDIA_CHANNEL</MessageType><isMandatory>0</isMandatory><MessageArgs><ChannelCode>"
					+ channel.attrs.get("code") + "</ChannelCode></MessageArgs></PushMessage>";
		return "";
	}

	private String trending(String channelCode, String host) {
		Node channel = channel(channelCode);
		if (channel == null)
			return "{\"status\":\"ERROR\",\"data\":[]}";
		StringBuilder items = new StringBuilder();
		for (Node item : channel.find("Trending").all("Item")) {
			if (items.length() > 0)
				items.append(',');
			items.append("{\"text\":\"").append(item.attrs.get("text").replace("\"", "\\\"")).append("\",\"imageUrl\":\"http://").append(host)
					.append("/media/").append(item.attrs.get("image")).append("\",\"id\":").append(item.attrs.get("id"))
					.append(",\"active\":").append(item.attrs.get("active")).append('}');
		}
		return "{\"status\":\"OK\",\"data\":[" + items + "]}";
	}

	private Node channel(String code) {
		for (Node channel : data.all("Channel"))
			if (channel.attrs.get("code").equalsIgnoreCase(code))
				return channel;
		return null;
	}

	/** True when version a is older than version b, comparing the dotted numbers in turn. */
	static boolean older(String a, String b) {
		String[] left = a.split("\\.");
		String[] right = b.split("\\.");
		for (int i = 0; i < Math.max(left.length, right.length); i++) {
			int l = i < left.length ? Integer.parseInt(left[i]) : 0;
			int r = i < right.length ? Integer.parseInt(right[i]) : 0;
			if (l != r)
				return l < r;
		}
		return false;
	}

	private static String xml(Node node) {
		StringBuilder out = new StringBuilder();
		node.write(out);
		return out.toString();
	}

	private static String answer(String status, String payload) {
		return "<ns2:PogoReturnMessage xmlns:ns2=\"http://www.lannezo.com/PogoComMessageSchema\"><MessageStatus>" + status + "</MessageStatus>" + payload
				+ "<ServerTimeStamp>" + new SimpleDateFormat("MM/dd/yyyy").format(new Date()) + "</ServerTimeStamp></ns2:PogoReturnMessage>";
	}

	private static String error(String message) {
		return answer("ERROR", "<ErrorMessage><MessageType>ERROR</MessageType><Message>" + Node.escape(message) + "</Message></ErrorMessage>");
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0;)
			out.write(buffer, 0, n);
		return out.toByteArray();
	}

	private static void reply(HttpExchange exchange, int status, String type, String body) throws IOException {
		reply(exchange, status, type, body.getBytes(StandardCharsets.UTF_8));
	}

	private static void reply(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	/** Starts the server: data file, key store, its password, HTTP port and HTTPS port (0: any free one). */
	public static void main(String[] args) throws Exception {
		PogoServer server = new PogoServer(new File(args[0]), new File(args[1]), args[2].toCharArray(), Integer.parseInt(args[3]), Integer.parseInt(args[4]));
		System.out.println("Pogo stand-in server: http://127.0.0.1:" + server.httpPort() + " https://127.0.0.1:" + server.httpsPort());
	}
}
