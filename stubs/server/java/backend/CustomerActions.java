// The backend stand-in's customer actions: accounts (table customers, rows of CustomerBean plus pwd
// and xmpppwd), SMS codes (printed to the log), addresses, simple prescriptions, deposits and the
// customer's try-on photos (uploaded files under /bmyImages/custimg/<folder>/<custoid>/).
package backend;

import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URI;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class CustomerActions {

	private static final String IMAGES = "http://203.0.113.5:8090";
	/** The last SMS code sent to each mobile. */
	public static final Map<String, String> CODES = new HashMap<>();
	private static final Random RANDOM = new Random();

	static void register(Map<String, Backend.Action> actions) {
		actions.put("customer_login", call -> {
			String account = call.required("loginForm.account");
			String type = call.param("loginForm.accounttype");
			JsonObject customer;
			if (type == null) {
				customer = Store.find("customers", "mobile", account);
				if (customer == null) {
					throw new Backend.Failure("账号不存在");
				}
				if (!call.required("loginForm.pwd").equals(string(customer, "pwd"))) {
					throw new Backend.Failure("密码错误");
				}
			} else {
				String field = "C00204".equals(type) ? "wxaccount" : "C00205".equals(type) ? "qqaccount" : null;
				if (field == null) {
					throw new Backend.Failure("不支持的登录方式");
				}
				customer = Store.find("customers", field, account);
				if (customer == null) {
					customer = create(null, null);
					customer.addProperty(field, account);
					customer.addProperty("customername", call.param("loginForm.nickname"));
				}
			}
			customer.addProperty("lastts", now());
			return bean(customer);
		});
		actions.put("customer_register", call -> {
			String mobile = call.required("reg.account");
			if (Store.find("customers", "mobile", mobile) != null) {
				throw new Backend.Failure("该手机号已注册");
			}
			create(mobile, call.required("reg.pwd"));
			return "注册成功";
		});
		actions.put("customer_changePwd", call -> {
			if (call.param("newmobile") != null) {
				String mobile = call.required("newmobile");
				JsonObject customer = Store.find("customers", "mobile", call.required("oldmobile"));
				if (customer == null) {
					throw new Backend.Failure("原手机号不存在");
				}
				freeMobile(mobile);
				useCode(mobile, call.required("code"));
				customer.addProperty("mobile", mobile);
				return "手机号修改成功";
			}
			String mobile = call.required("mobile");
			JsonObject customer = Store.find("customers", "mobile", mobile);
			if (customer == null) {
				throw new Backend.Failure("该手机号未注册");
			}
			String pwd = call.required("newpwd");
			useCode(mobile, call.required("code"));
			customer.addProperty("pwd", pwd);
			return "密码修改成功";
		});
		actions.put("customer_modify", call -> {
			JsonObject customer = customer(call.required("cust.customeroid"));
			customer.addProperty("customername", call.required("cust.customername"));
			return bean(customer);
		});
		actions.put("customer_uploadAvatar", call -> {
			JsonObject customer = customer(call.required("custoid"));
			byte[] file = call.files.get("avatar");
			if (file == null || file.length == 0) {
				throw new Backend.Failure("请选择头像图片");
			}
			String avatar = string(customer, "avatar");
			Store.FILES.put(URI.create(avatar).getPath(), file);
			return avatar;
		});
		actions.put("customer_bindaccount", call -> bind(call, "wxopenid", "wxaccount", "该微信已绑定其他账号"));
		actions.put("customer_bindCccountByQq", call -> bind(call, "qqopenid", "qqaccount", "该QQ已绑定其他账号"));
		actions.put("customer_unbundling", call -> {
			String openid = call.param("wxopenid");
			String field = "wxaccount";
			if (openid == null) {
				openid = call.required("qqopenid");
				field = "qqaccount";
			}
			JsonObject customer = Store.find("customers", field, openid);
			if (customer == null) {
				throw new Backend.Failure("该账号未绑定");
			}
			customer.remove(field);
			return "解绑成功";
		});
		actions.put("customer_getPwd", call -> string(customer(call.required("custoid")), "xmpppwd"));
		actions.put("sms_send", call -> {
			String mobile = call.required("mobile");
			String code = String.format("%06d", RANDOM.nextInt(1000000));
			CODES.put(mobile, code);
			System.out.println("backend: SMS code for " + mobile + ": " + code);
			return "验证码已发送";
		});
		actions.put("sms_valid", call -> {
			String mobile = call.required("mobile");
			if (!call.required("code").equals(CODES.get(mobile))) {
				throw new Backend.Failure("验证码错误");
			}
			return "验证成功";
		});
		actions.put("address_queryAddresses", call -> {
			List<JsonObject> rows = Store.all("addresses", "customeroid", oid(call.required("custoid")));
			if (rows.isEmpty()) {
				throw new Backend.Failure("暂无收货地址");
			}
			return rows;
		});
		actions.put("address_addAddress", call -> {
			JsonObject address = new JsonObject();
			address.addProperty("suboid", Store.newOid());
			address.addProperty("customeroid", oid(call.required("addr.customeroid")));
			fill(address, call);
			Store.table("addresses").add(address);
			return address;
		});
		actions.put("address_updateAddress", call -> fill(Store.get("addresses", "suboid", call.required("addr.suboid"), "地址不存在"), call));
		actions.put("address_rmAddress", call -> {
			Store.table("addresses").remove(Store.get("addresses", "suboid", call.required("addr.suboid"), "地址不存在"));
			return "删除成功";
		});
		actions.put("prescription_querySimplePres", call -> Store.all("prescriptions", "customeroid", oid(call.required("custoid"))));
		actions.put("prescription_saveSimple", call -> {
			JsonObject pres;
			if (call.param("simple.billoid") != null) {
				pres = Store.get("prescriptions", "billoid", call.param("simple.billoid"), "处方不存在");
			} else {
				pres = new JsonObject();
				pres.addProperty("billoid", Store.newOid());
				pres.addProperty("customeroid", oid(call.required("simple.customeroid")));
				Store.table("prescriptions").add(pres);
			}
			for (String field : new String[] {"od_ds", "od_dc", "od_add", "os_ds", "os_dc", "os_add"}) {
				pres.addProperty(field, number(call, "simple." + field));
			}
			for (String field : new String[] {"od_ax", "os_ax", "pd"}) {
				pres.addProperty(field, (int) number(call, "simple." + field));
			}
			pres.addProperty("memo", call.params.getOrDefault("simple.memo", ""));
			pres.addProperty("ts", now());
			return pres;
		});
		actions.put("prescription_rmSimple", call -> {
			Store.table("prescriptions").remove(Store.get("prescriptions", "billoid", call.required("billoid"), "处方不存在"));
			return "删除成功";
		});
		actions.put("deposits_statistics", call -> {
			String custoid = oid(call.required("custoid"));
			JsonObject deposit = Store.find("deposits", "custoid", custoid);
			Map<String, String> statistics = new HashMap<>();
			statistics.put("depsbalacne", deposit == null ? "0.00" : string(deposit, "depsbalacne"));
			statistics.put("ticketcount", String.valueOf(Store.all("custtickets", "custoid", custoid).size()));
			statistics.put("pointsbalacne", deposit == null ? "0" : string(deposit, "pointsbalacne"));
			return statistics;
		});
		actions.put("cardshare_share", call -> {
			JsonObject share = new JsonObject();
			share.addProperty("custoid", oid(call.required("custoid")));
			String mobile = call.required("mobile").trim();
			if (!mobile.matches("\\d{11}")) {
				throw new Backend.Failure("请填写正确的11位手机号");
			}
			share.addProperty("mobile", mobile);
			share.addProperty("ts", now());
			Store.table("cardshares").add(share);
			return "分享成功";
		});
		actions.put("tripartite_wechatuser", call -> Store.get("wxusers", "code", call.required("wechatcode"), "微信授权失败"));
		actions.put("custimg_getTryimg", call -> tryImages(call));
		actions.put("custimg_rmTryimg", call -> {
			String path = tryFolder(call) + call.required("filename");
			if (Store.FILES.remove(path) == null) {
				throw new Backend.Failure("图片不存在");
			}
			return tryImages(call);
		});
		actions.put("custimg_uploadTryimg", call -> {
			byte[] file = call.files.get("img");
			if (file == null || file.length == 0) {
				throw new Backend.Failure("请选择图片");
			}
			String path = tryFolder(call) + System.currentTimeMillis() + ".png";
			Store.FILES.put(path, file);
			return IMAGES + path;
		});
		actions.put("custimg_trymodelimg", call -> {
			List<String> urls = new ArrayList<>();
			for (JsonObject model : Store.table("models")) {
				urls.add(string(model, "url"));
			}
			return urls;
		});
	}

	/** A new customer (avatar: a copy of the default one under the customer's own URL). */
	public static JsonObject create(String mobile, String pwd) {
		int code = 100000;
		for (JsonObject row : Store.table("customers")) {
			code = Math.max(code, Integer.parseInt(string(row, "customercode")));
		}
		String customercode = String.valueOf(code + 1);
		JsonObject customer = new JsonObject();
		customer.addProperty("customeroid", Store.newOid());
		customer.addProperty("customercode", customercode);
		customer.addProperty("mobile", mobile);
		customer.addProperty("bmyaccount", mobile);
		customer.addProperty("avatar", IMAGES + "/bmyImages/avatar/" + customercode + ".png");
		customer.addProperty("customerlevel", "1");
		customer.addProperty("customerlevelname", "普通会员");
		customer.addProperty("looeyemark", "0");
		customer.addProperty("regts", now());
		customer.addProperty("lastts", now());
		customer.addProperty("pwd", pwd);
		customer.addProperty("xmpppwd", "chat" + customercode);
		try {
			Store.FILES.put("/bmyImages/avatar/" + customercode + ".png",
					Files.readAllBytes(new File(Backend.ROOT, "static/bmyImages/avatar/default.png").toPath()));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		Store.table("customers").add(customer);
		return customer;
	}

	/** Binds a WeChat/QQ openid (param) to the customer, or a mobile with its SMS code. */
	private static Object bind(Backend.Call call, String param, String field, String taken) throws Backend.Failure {
		JsonObject customer = customer(call.required("custoid"));
		if (call.param(param) == null) {
			String mobile = call.required("mobile");
			freeMobile(mobile);
			useCode(mobile, call.required("code"));
			customer.addProperty("mobile", mobile);
			return bean(customer);
		}
		JsonObject other = Store.find("customers", field, call.param(param));
		if (other != null && other != customer) {
			throw new Backend.Failure(taken);
		}
		customer.addProperty(field, call.param(param));
		return bean(customer);
	}

	private static void freeMobile(String mobile) throws Backend.Failure {
		if (Store.find("customers", "mobile", mobile) != null) {
			throw new Backend.Failure("该手机号已被其他账号使用");
		}
	}

	/** Checks the mobile's SMS code and uses it up. */
	private static void useCode(String mobile, String code) throws Backend.Failure {
		if (!code.equals(CODES.get(mobile))) {
			throw new Backend.Failure("验证码错误");
		}
		CODES.remove(mobile);
	}

	private static JsonObject fill(JsonObject address, Backend.Call call) throws Backend.Failure {
		address.addProperty("receiver", call.required("addr.receiver"));
		address.addProperty("contact", call.required("addr.contact"));
		address.addProperty("address", call.required("addr.address"));
		address.addProperty("zipcode", call.param("addr.zipcode") == null ? "000000" : call.param("addr.zipcode"));
		return address;
	}

	/** "/bmyImages/custimg/<folder>/<custoid>/", where the customer's try-on photos are kept. */
	private static String tryFolder(Backend.Call call) throws Backend.Failure {
		return "/bmyImages/custimg/" + call.required("folder") + "/" + oid(call.required("custoid")) + "/";
	}

	private static List<String> tryImages(Backend.Call call) throws Backend.Failure {
		String folder = tryFolder(call);
		List<String> urls = new ArrayList<>();
		for (String path : Store.FILES.keySet()) {
			if (path.startsWith(folder)) {
				urls.add(IMAGES + path);
			}
		}
		urls.sort(null);
		return urls;
	}

	private static JsonObject customer(String custoid) throws Backend.Failure {
		return Store.get("customers", "customeroid", custoid, "用户不存在");
	}

	/** The oid of a known customer. */
	private static String oid(String custoid) throws Backend.Failure {
		customer(custoid);
		return custoid;
	}

	/** The customer as CustomerBean: without its passwords. */
	private static JsonObject bean(JsonObject customer) {
		JsonObject bean = customer.deepCopy();
		bean.remove("pwd");
		bean.remove("xmpppwd");
		return bean;
	}

	private static double number(Backend.Call call, String name) throws Backend.Failure {
		String value = call.param(name);
		try {
			return value == null ? 0 : Double.parseDouble(value.trim());
		} catch (NumberFormatException e) {
			throw new Backend.Failure("参数格式错误: " + name);
		}
	}

	private static String string(JsonObject row, String field) {
		return row.has(field) && !row.get(field).isJsonNull() ? row.get(field).getAsString() : null;
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}
}
