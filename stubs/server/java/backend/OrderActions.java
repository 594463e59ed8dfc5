// The backend stand-in's order actions: orders (table orders, rows of OrderBean plus goodsoid, the
// goods shown with the order, a contact lens order's degrees ds1/ds2,
// a frame order's prescription billoid and lensoid), claimable coupons (coupons),
// the customer's unused coupons (custtickets) and used ones (usedtickets), and the signed order string
// handed to Alipay.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

class OrderActions {

	/** The stand-in's Alipay partner and the key its order strings are signed (MD5) with. */
	private static final String PARTNER = "2088000000000000";
	private static final String KEY = "bmystandinkey";

	static void register(Map<String, Backend.Action> actions) {
		actions.put("customer_inicustorder", call -> {
			List<JsonObject> addresses = Store.all("addresses", "customeroid", oid(call.required("custoid")));
			JsonObject info = new JsonObject();
			info.add("address", addresses.isEmpty() ? null : addresses.get(0));
			return info;
		});
		actions.put("order_getOrderoid", call -> Store.newOid());
		actions.put("order_addOrder", call -> {
			String orderoid = call.required("add.orderoid");
			if (Store.find("orders", "orderdocoid", orderoid) != null) {
				throw new Backend.Failure("订单已提交，请勿重复下单");
			}
			String custoid = oid(call.required("add.custoid"));
			String type = call.required("add.ordertype");
			JsonObject goods;
			double amount;
			String title;
			if ("X".equals(type)) {
				JsonObject pres = Store.find("prescriptions", "billoid", call.required("add.billoid"));
				if (pres == null || !custoid.equals(string(pres, "customeroid"))) {
					throw new Backend.Failure("验光单不存在");
				}
				goods = goods(call.required("add.docoid"), "F");
				amount = price(goods) + price(goods(call.required("add.lensoid"), "L"));
				title = "配镜订单";
			} else if ("C".equals(type)) {
				goods = goods(call.required("add.clensoid"), "C");
				if (call.param("add.ds1") == null && call.param("add.ds2") == null) {
					throw new Backend.Failure("请选择度数");
				}
				amount = price(goods) * (call.param("add.ds1") != null && call.param("add.ds2") != null ? 2 : 1);
				title = "隐形眼镜订单";
			} else if ("S".equals(type) || "U".equals(type) || "A".equals(type)) {
				goods = goods(call.required("add.sunoid"), "A".equals(type) ? "A" : "S");
				amount = price(goods);
				title = "A".equals(type) ? "配件订单" : "太阳镜订单";
			} else {
				throw new Backend.Failure("未知的订单类型");
			}
			String tickoid = call.param("add.tickoid");
			if (tickoid != null) {
				JsonObject ticket = Store.find("custtickets", "ticketoid", tickoid);
				if (ticket == null || !custoid.equals(string(ticket, "custoid")) || !family(string(ticket, "usescope")).equals(family(type))) {
					throw new Backend.Failure("优惠券不可用");
				}
				amount = Math.max(0, amount - ticket.get("realdeno").getAsDouble());
				Store.table("custtickets").remove(ticket);
				ticket.addProperty("ticketdr", 1);
				Store.table("usedtickets").add(ticket);
			}
			JsonObject order = new JsonObject();
			order.addProperty("orderdocoid", orderoid);
			order.addProperty("customeroid", custoid);
			order.addProperty("ordercode", new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date()));
			order.addProperty("customername", call.required("add.custname"));
			order.addProperty("customercontact", call.required("add.custcontact"));
			order.addProperty("customeraddr", call.required("add.custaddr"));
			order.addProperty("customerzipcode", call.param("add.custzipcode"));
			order.addProperty("orderts", now());
			order.addProperty("dr", -1);
			order.addProperty("orderamout", Math.round(amount * 100) / 100.0);
			order.addProperty("def1", title);
			order.addProperty("ts", now());
			order.addProperty("goodsoid", string(goods, "goodsoid"));
			if ("C".equals(type)) {
				order.addProperty("ds1", call.param("add.ds1"));
				order.addProperty("ds2", call.param("add.ds2"));
			}
			if ("X".equals(type)) {
				order.addProperty("billoid", call.param("add.billoid"));
				order.addProperty("lensoid", call.param("add.lensoid"));
			}
			Store.table("orders").add(0, order);
			return bean(order);
		});
		actions.put("order_getOrders", call -> {
			List<JsonObject> rows = Store.all("orders", "customeroid", oid(call.required("custoid")));
			if (call.param("docdr") != null) {
				List<String> drs = Arrays.asList(call.param("docdr").split(","));
				rows.removeIf(row -> !drs.contains(row.get("dr").getAsString()));
			}
			rows.sort((a, b) -> string(b, "orderts").compareTo(string(a, "orderts")));
			List<JsonObject> beans = new ArrayList<>();
			for (JsonObject row : rows) {
				beans.add(bean(row));
			}
			return Store.page(beans, call);
		});
		actions.put("order_closeOrder", call -> {
			JsonObject order = order(call.required("orderoid"));
			if (order.get("dr").getAsInt() != -1) {
				throw new Backend.Failure("只有待支付的订单可以关闭");
			}
			order.addProperty("dr", 70);
			order.addProperty("ts", now());
			return "订单已关闭";
		});
		actions.put("order_rmOrder", call -> {
			JsonObject order = order(call.required("orderoid"));
			int dr = order.get("dr").getAsInt();
			if (dr != -1 && dr != 70) {
				throw new Backend.Failure("只有待支付或已关闭的订单可以删除");
			}
			Store.table("orders").remove(order);
			return "订单已删除";
		});
		actions.put("customer_getCanGetTickets", call -> {
			String custoid = oid(call.required("custoid"));
			List<JsonObject> coupons = new ArrayList<>();
			for (JsonObject coupon : Store.table("coupons")) {
				if (!claimed(custoid, string(coupon, "marketoid"))) {
					coupons.add(coupon);
				}
			}
			return nonEmpty(coupons, "暂无可领取的优惠券");
		});
		actions.put("customer_custGetTicket", call -> {
			String custoid = oid(call.required("custoid"));
			JsonObject coupon = Store.find("coupons", "marketoid", call.required("marketoid"));
			if (coupon == null) {
				throw new Backend.Failure("优惠券不存在");
			}
			if (!call.required("deno").equals(string(coupon, "deno"))) {
				throw new Backend.Failure("优惠券面额不符");
			}
			if (claimed(custoid, string(coupon, "marketoid"))) {
				throw new Backend.Failure("您已领取过该优惠券");
			}
			JsonObject ticket = coupon.deepCopy();
			ticket.addProperty("ticketoid", Store.newOid());
			ticket.addProperty("ticketcode", Store.newOid().substring(0, 8));
			ticket.addProperty("ticketdr", 0);
			ticket.addProperty("createts", now());
			ticket.addProperty("custoid", custoid);
			Store.table("custtickets").add(ticket);
			return "领取成功";
		});
		actions.put("customer_getCustTickets", call -> nonEmpty(Store.all("custtickets", "custoid", oid(call.required("custoid"))), "暂无优惠券"));
		actions.put("order_getTicketDeno", call -> {
			String custoid = oid(call.required("deno.custoid"));
			String family = family(call.required("deno.ordertype"));
			String[] params = {"deno.docoid", "F", "deno.lensoid", "L", "deno.clensoid", "C", "deno.sundocoid", "S", "deno.accoid", "A"};
			for (int i = 0; i < params.length; i += 2) {
				if (call.param(params[i]) != null) {
					goods(call.param(params[i]), params[i + 1]);
				}
			}
			List<JsonObject> tickets = Store.all("custtickets", "custoid", custoid);
			tickets.removeIf(ticket -> !family(string(ticket, "usescope")).equals(family));
			return nonEmpty(tickets, "暂无可用的优惠券");
		});
		actions.put("looeyepay_pay", call -> {
			if (!"O00203".equals(call.required("type"))) {
				throw new Backend.Failure("不支持的支付方式");
			}
			String custoid = oid(call.required("custoid"));
			List<String> codes = new ArrayList<>();
			double total = 0;
			String subject = null;
			for (String oid : call.required("orderoids").split(",")) {
				JsonObject order = order(oid);
				if (!custoid.equals(string(order, "customeroid")) || order.get("dr").getAsInt() != -1) {
					throw new Backend.Failure("订单不可支付");
				}
				codes.add(string(order, "ordercode"));
				total += order.get("orderamout").getAsDouble();
				if (subject == null) {
					subject = string(bean(order).getAsJsonObject("goods"), "goodstitle");
				}
			}
			String content = "partner=\"" + PARTNER + "\"&seller_id=\"" + PARTNER + "\"&out_trade_no=\"" + String.join(",", codes)
					+ "\"&subject=\"" + subject + "\"&total_fee=\"" + String.format(Locale.ROOT, "%.2f", total)
					+ "\"&service=\"mobile.securitypay.pay\"&payment_type=\"1\"&_input_charset=\"utf-8\"&it_b_pay=\"30m\"";
			return content + "&sign=\"" + md5(content + KEY) + "\"&sign_type=\"MD5\"";
		});
	}

	/** Coupons and order types go by family: F frames and lenses, S sunglasses and accessories, C contact lenses. */
	private static String family(String type) {
		return "C".equals(type) ? "C" : "S".equals(type) || "U".equals(type) || "A".equals(type) ? "S" : "F";
	}

	private static boolean claimed(String custoid, String marketoid) {
		for (String table : new String[] {"custtickets", "usedtickets"}) {
			for (JsonObject ticket : Store.all(table, "custoid", custoid)) {
				if (marketoid.equals(string(ticket, "marketoid"))) {
					return true;
				}
			}
		}
		return false;
	}

	private static List<JsonObject> nonEmpty(List<JsonObject> rows, String empty) throws Backend.Failure {
		if (rows.isEmpty()) {
			throw new Backend.Failure(empty);
		}
		return rows;
	}

	/** The order as OrderBean: its fields and its goods (goodstitle, images), never null. */
	private static JsonObject bean(JsonObject order) {
		JsonObject bean = order.deepCopy();
		JsonObject goods = Store.find("goods", "goodsoid", string(bean, "goodsoid"));
		JsonObject shown = new JsonObject();
		shown.addProperty("goodsoid", string(bean, "goodsoid"));
		shown.addProperty("goodstitle", goods == null ? "商品已下架" : string(goods, "goodstitle"));
		shown.add("images", goods == null || !goods.has("images") ? new JsonArray() : goods.get("images"));
		bean.remove("goodsoid");
		bean.add("goods", shown);
		return bean;
	}

	/** The goods row of that oid and category (xcategory). */
	private static JsonObject goods(String oid, String category) throws Backend.Failure {
		JsonObject goods = Store.find("goods", "goodsoid", oid);
		if (goods == null || !category.equals(string(goods, "xcategory"))) {
			throw new Backend.Failure("商品不存在");
		}
		return goods;
	}

	private static double price(JsonObject goods) {
		return goods.get("lprice").getAsDouble();
	}

	private static JsonObject order(String oid) throws Backend.Failure {
		JsonObject order = Store.find("orders", "orderdocoid", oid);
		if (order == null) {
			throw new Backend.Failure("订单不存在");
		}
		return order;
	}

	/** The oid of a known customer. */
	private static String oid(String custoid) throws Backend.Failure {
		if (Store.find("customers", "customeroid", custoid) == null) {
			throw new Backend.Failure("用户不存在");
		}
		return custoid;
	}

	private static String md5(String text) {
		try {
			return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String string(JsonObject row, String field) {
		return row.has(field) && !row.get(field).isJsonNull() ? row.get(field).getAsString() : null;
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}
}
