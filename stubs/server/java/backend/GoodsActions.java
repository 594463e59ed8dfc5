// The backend stand-in's goods actions: goods (table goods, one row per item, frames and sunglasses one
// per colour doc; "codes" are the dictionary codes it carries), dictionaries (dicts: a value's dictionary
// is its code less two characters), comments, home page, magazines, banners, series, guides, versions.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class GoodsActions {

	/** The home page's flash sales end "endin" milliseconds after the server started. */
	private static final long STARTED = System.currentTimeMillis();

	static void register(Map<String, Backend.Action> actions) {
		actions.put("home_home", call -> {
			JsonObject home = Store.table("homes").get(0).deepCopy();
			for (JsonElement sale : home.getAsJsonArray("limited")) {
				long end = STARTED + sale.getAsJsonObject().remove("endin").getAsLong();
				sale.getAsJsonObject().addProperty("endts", String.valueOf(Math.max(0, end - System.currentTimeMillis())));
			}
			List<JsonObject> hot = new ArrayList<>();
			for (JsonObject row : Store.table("goods")) {
				if (!"L".equals(string(row, "xcategory"))) {
					hot.add(row);
				}
			}
			hot.sort(Comparator.comparingInt((JsonObject row) -> row.get("totalsales").getAsInt()).reversed());
			home.add("looking", Backend.GSON.toJsonTree(hot.subList(0, Math.min(6, hot.size()))));
			return home;
		});
		actions.put("home_looking", call -> {
			List<JsonObject> rows = Store.all("goods", "xcategory", call.required("type"));
			rows.sort(Comparator.comparingInt((JsonObject row) -> row.get("totalsales").getAsInt()).reversed());
			return rows;
		});
		actions.put("home_magazine", call -> Store.table("magazines"));
		actions.put("home_incMagazine", call -> {
			JsonObject magazine = Store.get("magazines", "magazineoid", call.required("magazineoid"), "杂志不存在");
			magazine.addProperty("num", magazine.get("num").getAsInt() + 1);
			return null;
		});
		actions.put("goods_banners", call -> Store.table("banners"));
		actions.put("goods_goodsList", call -> Store.page(goods(call), call));
		actions.put("goods_group", call -> {
			List<JsonObject> rows = goods(call);
			JsonArray groups = new JsonArray();
			for (JsonObject dict : values(group(call))) {
				List<JsonObject> members = new ArrayList<>();
				for (JsonObject row : rows) {
					if (carries(row, string(dict, "dict2code"))) {
						members.add(row);
					}
				}
				if (!members.isEmpty()) {
					JsonObject group = Store.page(members, call);
					group.add("dict", dict);
					group.addProperty("num", members.size());
					groups.add(group);
				}
			}
			return groups;
		});
		actions.put("goods_groupitems", call -> {
			List<JsonObject> rows = goods(call);
			JsonObject page = Store.page(rows, call);
			JsonElement dict = JsonNull.INSTANCE;
			for (String code : call.param("query.key") == null ? new String[0] : call.param("query.key").split(",")) {
				JsonObject value = Store.find("dicts", "dict2code", code.trim());
				if (value != null && dictcode(code.trim()).equals(group(call))) {
					dict = value;
				}
			}
			page.add("dict", dict);
			page.addProperty("num", rows.size());
			return page;
		});
		actions.put("goods_goodsDetail", call -> {
			JsonObject row = goods(call.required("query.oid"), call.param("query.type"));
			switch (string(row, "xcategory")) {
				case "F":
					JsonArray detail = new JsonArray();
					detail.add(frame(row));
					detail.add(lens(goods(call.param("query.soid") == null ? string(row, "goodsosid") : call.param("query.soid"), "L")));
					return detail;
				case "S":
					return sungls(row);
				case "C":
					return clens(row);
				case "A":
					return accessory(row);
				default:
					return lens(row);
			}
		});
		actions.put("goods_pkglenses", call -> {
			JsonObject frame = goods(call.required("query.oid"), "F");
			List<JsonObject> lenses = new ArrayList<>();
			for (JsonElement oid : frame.getAsJsonArray("lenses")) {
				lenses.add(goods(oid.getAsString(), "L"));
			}
			String soid = call.param("query.soid");
			if (soid != null && !lenses.contains(goods(soid, "L"))) {
				lenses.add(goods(soid, "L"));
			}
			return lenses;
		});
		actions.put("goods_recommends", call -> {
			JsonObject row = goods(call.required("oid"), null);
			List<JsonObject> others = new ArrayList<>();
			// the accessory detail reads its recommendations as frame docs and opens them as frames
			String category = "A".equals(string(row, "xcategory")) ? "F" : string(row, "xcategory");
			for (JsonObject other : Store.all("goods", "xcategory", category)) {
				boolean seen = product(other).equals(product(row));
				for (JsonObject taken : others) {
					seen |= product(other).equals(product(taken));
				}
				if (!seen) {
					others.add(other);
				}
			}
			others.sort(Comparator.comparingInt((JsonObject other) -> other.get("totalsales").getAsInt()).reversed());
			JsonArray beans = new JsonArray();
			for (JsonObject other : others.subList(0, Math.min(call.intParam("persize", 3), others.size()))) {
				beans.add("C".equals(string(other, "xcategory")) ? clens(other) : doc(other));
			}
			return beans;
		});
		actions.put("comment_queryComments", call -> {
			List<JsonObject> comments = Store.all("comments", "goodsoid", call.required("cmt.goodsoid"));
			int page = Math.max(1, call.intParam("cmt.page", 1));
			int persize = Math.max(1, call.intParam("cmt.persize", 10));
			if (comments.size() <= (page - 1) * persize) {
				throw new Backend.Failure("暂无评论");
			}
			return comments.subList((page - 1) * persize, Math.min(comments.size(), page * persize));
		});
		actions.put("comment_queryEva", call -> {
			JsonObject eva = new JsonObject();
			for (String level : new String[] {"good", "medium", "bad"}) {
				eva.addProperty(level, 0);
			}
			for (JsonObject comment : Store.all("comments", "goodsoid", call.required("eva.goodsoid"))) {
				String level = string(comment, "eva");
				eva.addProperty(level, eva.get(level).getAsInt() + 1);
			}
			return eva;
		});
		actions.put("series_series", call -> {
			List<JsonObject> entries = new ArrayList<>();
			for (JsonObject series : Store.table("series")) {
				entries.add(entry(series));
			}
			return entries;
		});
		actions.put("series_guide", call -> Store.table("guides"));
		actions.put("series_seriesStory", call -> entry(Store.get("series", "key", call.required("tag"), "系列不存在")));
		actions.put("general_dicts", call -> {
			Map<String, List<JsonObject>> dicts = new LinkedHashMap<>();
			for (String code : call.required("dict2code").split(",")) {
				dicts.put(code.trim(), values(code.trim()));
			}
			return dicts;
		});
		actions.put("general_dict2", call -> {
			List<JsonObject> values = values(call.required("dictcode"));
			if (values.isEmpty()) {
				throw new Backend.Failure("字典不存在");
			}
			return values;
		});
		actions.put("general_dictsublist", call -> {
			List<JsonObject> tags = new ArrayList<>();
			for (JsonObject value : values(call.required("dictcode"))) {
				JsonObject tag = value.deepCopy();
				tag.add("sublist", Backend.GSON.toJsonTree(values(string(value, "dict2code"))));
				tags.add(tag);
			}
			if (tags.isEmpty()) {
				throw new Backend.Failure("字典不存在");
			}
			return tags;
		});
		actions.put("general_version", call -> Store.get("versions", "appid", call.required("appid"), "应用不存在"));
	}

	/**
	 * The goods of query.type (and ctype) that carry every code of query.key, sorted by query.sort
	 * (0/1 price up/down, 3/4 sales up/down); none at all fails. Other goods with a ctype (lens cases)
	 * are listed among the contact lenses too.
	 */
	private static List<JsonObject> goods(Backend.Call call) throws Backend.Failure {
		String type = call.param("query.type");
		String ctype = call.param("ctype");
		String key = call.param("query.key");
		List<JsonObject> rows = new ArrayList<>();
		for (JsonObject row : Store.table("goods")) {
			boolean match = (type == null || type.equals(string(row, "xcategory")) || "C".equals(type) && row.has("ctype")) && (ctype == null || ctype.equals(string(row, "ctype")));
			for (String code : key == null ? new String[0] : key.split(",")) {
				match &= code.trim().isEmpty() || carries(row, code.trim());
			}
			if (match) {
				rows.add(row);
			}
		}
		if (rows.isEmpty()) {
			throw new Backend.Failure("暂无相关商品");
		}
		String sort = String.valueOf(call.param("query.sort"));
		String field = "0".equals(sort) || "1".equals(sort) ? "lprice" : "3".equals(sort) || "4".equals(sort) ? "totalsales" : null;
		if (field != null) {
			Comparator<JsonObject> order = Comparator.comparingDouble(row -> row.get(field).getAsDouble());
			rows.sort("1".equals(sort) || "4".equals(sort) ? order.reversed() : order);
		}
		return rows;
	}

	/** The goods with this oid, of this category when one is given. */
	private static JsonObject goods(String oid, String type) throws Backend.Failure {
		JsonObject row = Store.find("goods", "goodsoid", oid);
		if (row == null || type != null && !type.equals(string(row, "xcategory"))) {
			throw new Backend.Failure("商品不存在");
		}
		return row;
	}

	/**
	 * Whether the goods carries the code, or for a dictionary's code (4 characters) one of its values;
	 * a frame also carries the codes of its package lenses.
	 */
	private static boolean carries(JsonObject row, String code) {
		for (JsonElement own : row.getAsJsonArray("codes")) {
			if (own.getAsString().equals(code) || code.length() == 4 && own.getAsString().startsWith(code)) {
				return true;
			}
		}
		for (JsonElement lens : row.has("lenses") ? row.getAsJsonArray("lenses") : new JsonArray()) {
			if (carries(Store.find("goods", "goodsoid", lens.getAsString()), code)) {
				return true;
			}
		}
		return false;
	}

	/** The dictionary the frame lists are grouped by: query.group, brand by default. */
	private static String group(Backend.Call call) {
		return call.param("query.group") == null ? "F005" : call.param("query.group");
	}

	private static String dictcode(String code) {
		return code.length() > 2 ? code.substring(0, code.length() - 2) : "";
	}

	/** The values of a dictionary as DictValueBean. */
	private static List<JsonObject> values(String dictcode) {
		List<JsonObject> values = new ArrayList<>();
		for (JsonObject value : Store.table("dicts")) {
			if (dictcode(string(value, "dict2code")).equals(dictcode)) {
				values.add(value);
			}
		}
		return values;
	}

	/** The goods' value of a dictionary as DictValueBean, or null. */
	private static JsonElement dict(JsonObject row, String dictcode) {
		for (JsonElement code : row.getAsJsonArray("codes")) {
			if (dictcode(code.getAsString()).equals(dictcode)) {
				return Store.find("dicts", "dict2code", code.getAsString());
			}
		}
		return JsonNull.INSTANCE;
	}

	/** The same as DictBean {code, value}. */
	private static JsonElement dictBean(JsonObject row, String dictcode) {
		JsonElement value = dict(row, dictcode);
		return value.isJsonNull() ? value : copy(value.getAsJsonObject(), "code", "dict2code", "value", "dict2value");
	}

	/** A bean of the row's fields under new names: pairs of bean key and row key. */
	private static JsonObject copy(JsonObject row, String... names) {
		JsonObject bean = new JsonObject();
		for (int i = 0; i < names.length; i += 2) {
			if (row.has(names[i + 1])) {
				bean.add(names[i], row.get(names[i + 1]));
			}
		}
		return bean;
	}

	/** The frame or pair of sunglasses the doc belongs to, or the goods itself. */
	private static String product(JsonObject row) {
		return row.has("framesoid") ? string(row, "framesoid") : row.has("sunoid") ? string(row, "sunoid") : string(row, "goodsoid");
	}

	/** A frame doc as FrameDocBean, a sunglasses doc as SunglsDocBean. */
	private static JsonObject doc(JsonObject row) {
		if ("S".equals(string(row, "xcategory"))) {
			JsonObject doc = copy(row, "sunoid", "sunoid", "sundocoid", "goodsoid", "priceoffset", "priceoffset", "salesquantity", "totalsales", "images", "images");
			doc.add("xlenstextures", dict(row, "U004"));
			doc.add("xlenscolor", dict(row, "U005"));
			return doc;
		}
		JsonObject doc = copy(row, "framesdocoid", "goodsoid", "framesoid", "framesoid", "priceoffset", "priceoffset", "salesquantity", "totalsales", "images", "images");
		doc.add("framescolor", dictBean(row, "F006"));
		return doc;
	}

	/** FrameBean: the frame of the doc with all its docs. */
	private static JsonObject frame(JsonObject row) {
		JsonObject frame = copy(row, "framesoid", "framesoid", "framescode", "goodscode", "framestitle", "goodstitle", "framessummary", "goodssummary");
		frame.addProperty("mprice", row.get("mprice").getAsDouble() - row.get("priceoffset").getAsDouble());
		frame.addProperty("lprice", row.get("lprice").getAsDouble() - row.get("priceoffset").getAsDouble());
		String[] dicts = {"xbrand", "F005", "xborder", "F003", "xtextures", "F004", "xface", "F007", "xshape", "F002", "xweight", "F008"};
		for (int i = 0; i < dicts.length; i += 2) {
			frame.add(dicts[i], dict(row, dicts[i + 1]));
		}
		JsonArray docs = new JsonArray();
		for (JsonObject doc : Store.all("goods", "framesoid", string(row, "framesoid"))) {
			docs.add(doc(doc));
		}
		frame.add("framesdoc", docs);
		return frame;
	}

	/** SunglsBean: the sunglasses of the doc with all their docs. */
	private static JsonObject sungls(JsonObject row) {
		JsonObject sungls = copy(row, "sunoid", "sunoid", "suncode", "goodscode", "suntitle", "goodstitle", "sunsummary", "goodssummary");
		sungls.addProperty("mprice", row.get("mprice").getAsDouble() - row.get("priceoffset").getAsDouble());
		sungls.addProperty("lprice", row.get("lprice").getAsDouble() - row.get("priceoffset").getAsDouble());
		String[] dicts = {"xbrand", "U001", "xtextures", "U013", "xface", "U002", "xframecolor", "U012", "xfunction", "U003"};
		for (int i = 0; i < dicts.length; i += 2) {
			sungls.add(dicts[i], dict(row, dicts[i + 1]));
		}
		JsonArray docs = new JsonArray();
		for (JsonObject doc : Store.all("goods", "sunoid", string(row, "sunoid"))) {
			docs.add(doc(doc));
		}
		sungls.add("sundoc", docs);
		return sungls;
	}

	/** LensBean. */
	private static JsonObject lens(JsonObject row) {
		JsonObject lens = copy(row, "lensesoid", "goodsoid", "lensescode", "goodscode", "lensestitle", "goodstitle", "lensessummary", "goodssummary",
				"mprice", "mprice", "lprice", "lprice", "minsphere", "minsuggest", "maxsphere", "maxsuggest", "salesquantity", "totalsales");
		String[] dicts = {"xbrand", "L001", "xcurvature", "L002", "xfunction", "L003", "xrefractive", "L005"};
		for (int i = 0; i < dicts.length; i += 2) {
			lens.add(dicts[i], dictBean(row, dicts[i + 1]));
		}
		return lens;
	}

	/** ClensBean: degrees is the comma list of the degrees on sale. */
	private static JsonObject clens(JsonObject row) {
		JsonObject clens = copy(row, "clensoid", "goodsoid", "clenscode", "goodscode", "clenstitle", "goodstitle", "clenssummary", "goodssummary",
				"degrees", "degrees", "clensmodel", "clensmodel", "mprice", "mprice", "lprice", "lprice", "salesquantity", "totalsales", "images", "images");
		String[] dicts = {"xbrand", "H002", "xcycle", "H003", "xwater", "H004", "xdiameter", "H005", "xtextures", "H006", "xbasecurve", "H007",
				"xcolor", "H008", "xfunction", "H009"};
		for (int i = 0; i < dicts.length; i += 2) {
			clens.add(dicts[i], dict(row, dicts[i + 1]));
		}
		List<Integer> degrees = new ArrayList<>();
		for (String degree : string(row, "degrees").split(",")) {
			if (!degree.trim().isEmpty()) {
				degrees.add(Integer.valueOf(degree.trim()));
			}
		}
		degrees.sort(null);
		if (!degrees.isEmpty()) {
			clens.addProperty("mindegree", degrees.get(0));
			clens.addProperty("middegree", degrees.get(degrees.size() / 2));
			clens.addProperty("maxdegree", degrees.get(degrees.size() - 1));
		}
		return clens;
	}

	/** AccessoryBean. */
	private static JsonObject accessory(JsonObject row) {
		JsonObject accessory = copy(row, "accessoryoid", "goodsoid", "accessorycode", "goodscode", "accessorytitle", "goodstitle",
				"accessorysummary", "goodssummary", "mprice", "mprice", "lprice", "lprice", "salesquantity", "totalsales", "images", "images");
		accessory.add("accessorytype", dict(row, "A001"));
		accessory.add("xbrand", dict(row, "A002"));
		return accessory;
	}

	/** EntryBean: the series with its goods (those carrying its code), their count and lowest price. */
	private static JsonObject entry(JsonObject series) {
		JsonObject entry = series.deepCopy();
		JsonArray goods = new JsonArray();
		JsonObject lowest = null;
		for (JsonObject row : Store.all("goods", "xcategory", string(series, "type"))) {
			if (carries(row, entry.getAsJsonObject("title").get("tag").getAsString())) {
				goods.add(row);
				lowest = lowest != null && lowest.get("lprice").getAsDouble() <= row.get("lprice").getAsDouble() ? lowest : row;
			}
		}
		entry.add("goods", goods);
		entry.getAsJsonObject("title").addProperty("num", goods.size());
		entry.getAsJsonObject("title").addProperty("subhead", lowest == null ? "" : "￥" + string(lowest, "lprice") + "起");
		return entry;
	}

	private static String string(JsonObject row, String field) {
		return row.has(field) && !row.get(field).isJsonNull() ? row.get(field).getAsString() : null;
	}
}
