// The backend stand-in's favor actions: showcases (table favors, "sys" marks the recommended ones),
// their goods (favoritems, read through table goods) and the collected ones (favorcares).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;

class FavorActions {

	static void register(Map<String, Backend.Action> actions) {
		actions.put("favorite_getFavortList", call -> {
			List<JsonObject> rows = new ArrayList<>();
			for (JsonObject favor : Store.all("favors", "sys", "false")) {
				rows.add(summary(favor));
			}
			rows.sort(Comparator.comparing((JsonObject row) -> row.has("ts") ? row.get("ts").getAsString() : "").reversed());
			return Store.page(rows, call);
		});
		actions.put("favorite_getFavortSysList", call -> {
			List<JsonObject> rows = new ArrayList<>();
			for (JsonObject favor : Store.all("favors", "sys", "true")) {
				rows.add(summary(favor));
			}
			return Store.page(rows, call);
		});
		actions.put("favorite_getFavortBycust", call -> {
			JsonArray list = new JsonArray();
			for (JsonObject favor : Store.all("favors", "customeroid", oid(call.required("custoid")))) {
				list.add(summary(favor));
			}
			return list;
		});
		actions.put("favorite_getFavortCare", call -> {
			JsonArray list = new JsonArray();
			for (JsonObject care : Store.all("favorcares", "customeroid", oid(call.required("custoid")))) {
				JsonObject favor = Store.find("favors", "favoriteoid", care.get("favoriteoid").getAsString());
				if (favor != null) {
					JsonObject row = summary(favor);
					row.add("shareoid", care.get("shareoid"));
					row.add("carets", care.get("carets"));
					row.add("caretype", care.get("caretype"));
					list.add(row);
				}
			}
			return list;
		});
		actions.put("favorite_addFavor", call -> {
			String custoid = either(call, "custoid", "tag.customeroid");
			String name = either(call, "favname", "tag.favoritename");
			JsonObject favor = new JsonObject();
			favor.addProperty("favoriteoid", Store.newOid());
			favor.addProperty("customeroid", oid(custoid));
			favor.addProperty("favoritename", name);
			favor.addProperty("favoritedesc", call.param(call.param("desc") != null ? "desc" : "tag.favoritedesc"));
			favor.add("tags", tags(call.param("tag.favoritetag")));
			favor.addProperty("ts", now());
			favor.add("image", null);
			favor.addProperty("sys", false);
			Store.table("favors").add(favor);
			return favor.get("favoriteoid").getAsString();
		});
		actions.put("favorite_rmFavor", call -> {
			JsonObject favor = favor(call.required("favoroid"), false);
			if (!favor.get("customeroid").getAsString().equals(call.required("custoid"))) {
				throw new Backend.Failure("只能删除自己的展架");
			}
			remove(favor);
			return null;
		});
		actions.put("favorite_rmFavorCare", call -> {
			JsonObject care = Store.find("favorcares", "shareoid", call.required("shareoid"));
			if (care == null || !care.get("customeroid").getAsString().equals(call.required("custoid"))) {
				throw new Backend.Failure("收藏不存在");
			}
			Store.table("favorcares").remove(care);
			return null;
		});
		actions.put("favorite_getFavortDetail", call -> detail(favor(call.required("favoroid"), false)));
		actions.put("favorite_getFavortSysDetail", call -> detail(favor(call.required("favoroid"), true)));
		actions.put("favorite_careFavoCust", call -> care(favor(call.required("favoroid"), false), oid(call.required("custoid")), "Cust"));
		actions.put("favorite_careFavoSys", call -> care(favor(call.required("favoroid"), true), oid(call.required("custoid")), "Sys"));
		actions.put("favorite_careFavoShare", call -> {
			JsonObject favor = favor(call.required("favoroid"), false);
			JsonObject customer = Store.find("customers", "mobile", call.required("mobile"));
			if (customer == null) {
				throw new Backend.Failure("该手机号尚未注册");
			}
			return care(favor, customer.get("customeroid").getAsString(), "Cust");
		});
		actions.put("favorite_addFavorItem", call -> {
			String favoroid = either(call, "favoroid", "tag.favoriteoid", "good.favoriteoid");
			String objoid = either(call, "objoid", "good.objoid");
			String category = either(call, "category", "good.category");
			favor(favoroid, false);
			if (Store.find("goods", "goodsoid", objoid) == null) {
				throw new Backend.Failure("商品不存在");
			}
			for (JsonObject item : Store.all("favoritems", "favoriteoid", favoroid)) {
				if (item.get("objoid").getAsString().equals(objoid)) {
					throw new Backend.Failure("该商品已在展架中");
				}
			}
			JsonObject item = new JsonObject();
			item.addProperty("itemoid", Store.newOid());
			item.addProperty("favoriteoid", favoroid);
			item.addProperty("category", category);
			item.addProperty("objoid", objoid);
			item.addProperty("objoid2", call.param("objoid2"));
			Store.table("favoritems").add(item);
			return item.get("itemoid").getAsString();
		});
		actions.put("favorite_rmFavorItme", call -> {
			if (call.param("itemoid") == null) {
				// the favor-group dialogs remove a whole showcase this way
				remove(favor(call.required("tag.favoriteoid"), false));
				return null;
			}
			JsonObject item = Store.find("favoritems", "itemoid", call.param("itemoid"));
			if (item == null) {
				throw new Backend.Failure("展架中没有该商品");
			}
			Store.table("favoritems").remove(item);
			return null;
		});
		actions.put("favorite_updateFavor", call -> {
			JsonObject favor = favor(call.required("favoroid"), false);
			favor.addProperty("favoritename", call.required("favname"));
			favor.addProperty("favoritedesc", call.param("desc"));
			favor.add("tags", tags(call.param("tags")));
			return null;
		});
		actions.put("favorite_uploadFavorImg", call -> {
			JsonObject favor = favor(call.required("favoroid"), false);
			byte[] image = call.files.get("favorimg");
			if (image == null || image.length == 0) {
				throw new Backend.Failure("请选择图片");
			}
			String path = "/bmyImages/favor/" + Store.newOid() + ".png";
			Store.FILES.put(path, image);
			favor.addProperty("image", "http://203.0.113.10:8090" + path);
			return favor.get("image").getAsString();
		});
	}

	/** The showcase; fails when it is missing or of the other kind (customer's or system's). */
	private static JsonObject favor(String favoroid, boolean sys) throws Backend.Failure {
		JsonObject favor = Store.find("favors", "favoriteoid", favoroid);
		if (favor == null || favor.get("sys").getAsBoolean() != sys) {
			throw new Backend.Failure("展架不存在");
		}
		return favor;
	}

	private static String oid(String custoid) throws Backend.Failure {
		if (Store.find("customers", "customeroid", custoid) == null) {
			throw new Backend.Failure("用户不存在");
		}
		return custoid;
	}

	/** The first of the names the caller sent (the forms differ between screens). */
	private static String either(Backend.Call call, String... names) throws Backend.Failure {
		for (String name : names) {
			if (call.param(name) != null) {
				return call.param(name);
			}
		}
		return call.required(names[0]);
	}

	/** The showcase as FavorBean: its fields, qty (its goods) and the owner's name. */
	private static JsonObject summary(JsonObject favor) {
		JsonObject row = favor.deepCopy();
		row.remove("sys");
		row.addProperty("qty", items(favor).size());
		JsonObject owner = favor.has("customeroid") ? Store.find("customers", "customeroid", favor.get("customeroid").getAsString()) : null;
		if (owner != null) {
			row.add("customername", owner.get("customername"));
		}
		return row;
	}

	private static JsonObject detail(JsonObject favor) {
		JsonObject row = summary(favor);
		JsonArray list = new JsonArray();
		for (JsonObject item : items(favor)) {
			list.add(item);
		}
		row.add("items", list);
		return row;
	}

	/** The showcase's goods as FavorItemBean, built from the goods rows that still exist. */
	private static List<JsonObject> items(JsonObject favor) {
		List<JsonObject> items = new ArrayList<>();
		for (JsonObject item : Store.all("favoritems", "favoriteoid", favor.get("favoriteoid").getAsString())) {
			JsonObject goods = Store.find("goods", "goodsoid", item.get("objoid").getAsString());
			if (goods == null) {
				continue;
			}
			JsonObject row = new JsonObject();
			row.add("itemoid", item.get("itemoid"));
			row.add("favoriteoid", item.get("favoriteoid"));
			row.add("category", item.get("category"));
			for (String field : new String[] {"goodsoid", "goodsosid", "xcategory", "goodstitle", "lprice", "mprice", "evacount", "totalsales", "images"}) {
				if (goods.has(field)) {
					row.add(field, goods.get(field));
				}
			}
			if (item.has("objoid2") && !item.get("objoid2").isJsonNull()) {
				row.add("goodsosid", item.get("objoid2"));
			}
			items.add(row);
		}
		return items;
	}

	private static Object care(JsonObject favor, String custoid, String type) throws Backend.Failure {
		for (JsonObject care : Store.all("favorcares", "customeroid", custoid)) {
			if (care.get("favoriteoid").equals(favor.get("favoriteoid"))) {
				throw new Backend.Failure("已收藏过该展架");
			}
		}
		JsonObject care = new JsonObject();
		care.addProperty("shareoid", Store.newOid());
		care.addProperty("customeroid", custoid);
		care.add("favoriteoid", favor.get("favoriteoid"));
		care.addProperty("caretype", type);
		care.addProperty("carets", now());
		Store.table("favorcares").add(care);
		return null;
	}

	private static void remove(JsonObject favor) {
		Store.table("favors").remove(favor);
		Store.table("favoritems").removeAll(Store.all("favoritems", "favoriteoid", favor.get("favoriteoid").getAsString()));
		Store.table("favorcares").removeAll(Store.all("favorcares", "favoriteoid", favor.get("favoriteoid").getAsString()));
	}

	private static JsonArray tags(String text) {
		JsonArray tags = new JsonArray();
		if (text != null && !text.isEmpty()) {
			for (String tag : text.split(",")) {
				tags.add(tag);
			}
		}
		return tags;
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}
}
