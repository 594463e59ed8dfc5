// The backend stand-in's experience actions: vision profiles (spaces) with their prescriptions and
// face measurements, optometry appointments at the corps' time slots, and the chat staff list.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class ExperienceActions {

	private static final String[] FACE = {"neareyes", "leglength", "facewidthsmall", "facewidthbig", "eyewidthinside", "eyewidthoutside"};

	static void register(Map<String, Backend.Action> actions) {
		actions.put("space_myVisual", call -> {
			JsonArray list = new JsonArray();
			for (JsonObject space : Store.all("spaces", "customeroid", call.required("custoid"))) {
				list.add(vision(space));
			}
			if (list.size() == 0) {
				throw new Backend.Failure("暂无视力档案");
			}
			return list;
		});
		actions.put("space_myFace", call -> {
			JsonObject space = space(call.required("spaceoid"));
			if (!space.has("facewidthbig")) {
				throw new Backend.Failure("暂无测量数据");
			}
			JsonObject face = new JsonObject();
			for (String field : FACE) {
				face.add(field, space.get(field));
			}
			face.add("dictface", dict(space, "dictface"));
			face.add("dictbrow", dict(space, "dictbrow"));
			return face;
		});
		actions.put("space_modFace", call -> {
			JsonObject space = space(call.required("spaceoid"));
			String field = call.param("dictface") != null ? "dictface" : "dictbrow";
			String code = call.param(field);
			if (code == null || Store.find("facedicts", "code", code) == null) {
				throw new Backend.Failure("请选择脸型或眉形");
			}
			space.addProperty(field, code);
			return null;
		});
		actions.put("prescription_addSpacePresc", call -> {
			String custoid = call.required("custoid");
			if (Store.find("customers", "customeroid", custoid) == null) {
				throw new Backend.Failure("用户不存在");
			}
			JsonObject pres = new JsonObject();
			for (String field : new String[] {"od_ds", "os_ds", "od_dc", "os_dc", "pd"}) {
				call.required("pres." + field);
			}
			for (Map.Entry<String, String> param : call.params.entrySet()) {
				String field = param.getKey().startsWith("pres.") ? param.getKey().substring(5) : null;
				String value = call.param(param.getKey());
				if (field == null || value == null) {
					continue;
				}
				if (field.equals("erequire") || field.equals("ehabit")) {
					JsonObject dict = new JsonObject();
					dict.addProperty("code", value);
					pres.add(field, dict);
				} else if (field.equals("memo") || field.endsWith("direction")) {
					pres.addProperty(field, value);
				} else {
					try {
						pres.addProperty(field, new BigDecimal(value.trim()));
					} catch (NumberFormatException e) {
						throw new Backend.Failure("处方数据有误: " + field);
					}
				}
			}
			JsonObject space = new JsonObject();
			space.addProperty("spaceoid", Store.newOid());
			space.addProperty("customeroid", custoid);
			space.addProperty("spacename", call.required("spacename"));
			Store.table("spaces").add(space);
			pres.addProperty("billoid", Store.newOid());
			pres.add("spaceoid", space.get("spaceoid"));
			pres.addProperty("billts", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
			pres.addProperty("isdefault", true);
			Store.table("prescriptions").add(pres);
			return null;
		});
		actions.put("prescription_queryPrescriptions", call -> {
			// keyed "1".."6" like the android:tag of the buttons in optomerty_main
			Map<String, JsonObject> map = new LinkedHashMap<>();
			for (JsonObject pres : Store.all("prescriptions", "spaceoid", space(call.required("spaceoid")).get("spaceoid").getAsString())) {
				map.put(String.valueOf(map.size() + 1), pres);
			}
			return map;
		});
		actions.put("prescription_defultPrescription", call -> {
			JsonObject chosen = Store.find("prescriptions", "billoid", call.required("billoid"));
			if (chosen == null) {
				throw new Backend.Failure("处方不存在");
			}
			for (JsonObject pres : Store.all("prescriptions", "spaceoid", chosen.get("spaceoid").getAsString())) {
				pres.addProperty("isdefault", pres == chosen);
			}
			return null;
		});
		actions.put("appoint_myAppoint", call -> {
			JsonObject apt = Store.find("appointments", "aptmobile", call.required("mobile"));
			if (apt == null) {
				throw new Backend.Failure("暂无预约");
			}
			return appointment(apt);
		});
		actions.put("appoint_appointCalendar", call -> {
			String corpid = call.param("corpid");
			int days = call.intParam("days", 7);
			JsonArray list = new JsonArray();
			for (JsonObject slot : Store.table("slots")) {
				if ((corpid == null || corpid.equals(slot.get("corpid").getAsString())) && slot.get("day").getAsInt() <= days
						&& booked(slot) < slot.get("capacity").getAsInt()) {
					JsonObject calendar = new JsonObject();
					calendar.add("corpid", slot.get("corpid"));
					calendar.add("corpname", corp(slot).get("corpName"));
					calendar.add("partoid", slot.get("partoid"));
					calendar.addProperty("ts", date(slot));
					calendar.add("timepart", slot.get("timepart"));
					list.add(calendar);
				}
			}
			return list;
		});
		actions.put("appoint_appointment", call -> {
			JsonObject slot = Store.find("slots", "partoid", call.required("addapt.partoid"));
			if (slot == null || !slot.get("corpid").getAsString().equals(call.required("addapt.corpid"))) {
				throw new Backend.Failure("预约时段不存在");
			}
			String mobile = call.required("addapt.mobile");
			if (Store.find("appointments", "aptmobile", mobile) != null) {
				throw new Backend.Failure("您已有预约,请勿重复预约");
			}
			if (booked(slot) >= slot.get("capacity").getAsInt()) {
				throw new Backend.Failure("该时段已约满");
			}
			JsonObject apt = new JsonObject();
			apt.addProperty("aptoid", Store.newOid());
			apt.addProperty("aptname", call.param("addapt.name"));
			apt.addProperty("aptmobile", mobile);
			apt.add("partoid", slot.get("partoid"));
			Store.table("appointments").add(apt);
			return appointment(apt);
		});
		actions.put("appoint_rmAppoint", call -> {
			if (!Store.table("appointments").remove(Store.find("appointments", "aptoid", call.required("aptoid")))) {
				throw new Backend.Failure("预约不存在");
			}
			return null;
		});
		actions.put("partner_corpList", call -> Store.table("corps"));
		actions.put("appoint_getOpenfire", call -> Store.table("staff"));
	}

	private static JsonObject space(String spaceoid) throws Backend.Failure {
		JsonObject space = Store.find("spaces", "spaceoid", spaceoid);
		if (space == null) {
			throw new Backend.Failure("视力档案不存在");
		}
		return space;
	}

	/** ExperienceVisionBean: the default prescription's degrees, comfort and beauty from the face, 33 per filled part. */
	private static JsonObject vision(JsonObject space) {
		JsonObject vision = new JsonObject();
		vision.add("spaceoid", space.get("spaceoid"));
		vision.add("spacename", space.get("spacename"));
		List<JsonObject> all = Store.all("prescriptions", "spaceoid", space.get("spaceoid").getAsString());
		for (JsonObject pres : all) {
			if (pres.get("isdefault").getAsBoolean()) {
				vision.add("degreeleft", pres.get("os_ds"));
				vision.add("degreeright", pres.get("od_ds"));
			}
		}
		int parts = all.isEmpty() ? 0 : 1;
		if (space.has("facewidthbig")) {
			vision.addProperty("degreecomfort", space.get("facewidthbig").getAsString());
			parts++;
		}
		if (space.has("dictface")) {
			vision.addProperty("degreebeauty", dict(space, "dictface").get("value").getAsString());
			parts++;
		}
		vision.addProperty("degreeperfect", parts == 3 ? 100 : parts * 33);
		return vision;
	}

	private static JsonObject dict(JsonObject space, String field) {
		return space.has(field) ? Store.find("facedicts", "code", space.get(field).getAsString()) : null;
	}

	private static JsonObject corp(JsonObject slot) {
		return Store.find("corps", "corpOid", slot.get("corpid").getAsString());
	}

	/** A slot's day is counted from today. */
	private static String date(JsonObject slot) {
		return LocalDate.now().plusDays(slot.get("day").getAsInt()).toString();
	}

	private static int booked(JsonObject slot) {
		return Store.all("appointments", "partoid", slot.get("partoid").getAsString()).size();
	}

	/** AppointmentBean: the booking with its slot's corp, day and time, and how many booked that slot. */
	private static JsonObject appointment(JsonObject apt) {
		JsonObject slot = Store.find("slots", "partoid", apt.get("partoid").getAsString());
		JsonObject bean = apt.deepCopy();
		bean.add("corpname", corp(slot).get("corpName"));
		bean.addProperty("ts", date(slot));
		bean.add("timepart", slot.get("timepart"));
		bean.addProperty("qty", booked(slot));
		return bean;
	}
}
