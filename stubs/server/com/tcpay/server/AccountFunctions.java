// Part of the stand-in for the payment front server (see StubServer).
package com.tcpay.server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Accounts: the version check (0001), SMS codes (0002), registration (0003, 0012), login (0004),
 * user info (0008), merchant info and its audit state (0013, 0014), the contract text (0017),
 * passwords (0504, 0524), security questions (0525-0528), the registration catalogs (0517-0522) and
 * picture uploads (0523).
 */
final class AccountFunctions {

	private static final Random RANDOM = new Random();

	/** The merchant fields 0014 returns as 0013 sent them (after decryption). */
	private static final String[] PROFILE = { "real_name", "cert_type", "bank_user_name", "cred_img_a", "cred_img_b",
			"cred_img_c", "bank_img", "business_license", "tax_card", "organ_card", "expand_code", "lowerlimits",
			"user_category", "merchant_name", "merchant_adress", "register_number", "business_scope", "tax_number",
			"organ_code", "bank_prov_code", "bank_city_code", "bank_id", "merinfoid", "e_review_comment",
			"y_review_comment" };

	/** Request fields that are no merchant data. */
	private static final List<String> HEADER = java.util.Arrays.asList("seq", "funCode", "IMEI", "IMSI", "MAC", "IP",
			"mobKey", "sign", "appType", "appVersion", "appOs", "deviceSN", "deviceType", "firstParty", "secondParty");

	private AccountFunctions() {
	}

	/** Whether dotted version a ("1.0", "1.2.3") comes before b; a part that is no number counts as 0. */
	private static boolean older(String a, String b) {
		// Splits both versions on dots and compares them part by part up to the longer length. A
		// missing part counts as 0, so "1.0" and "1" are equal and give false. Parts compare as
		// numbers, not text: "1.2" against "1.10" compares 2 with 10 and gives true.
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int d = Integer.compare(part(x, i), part(y, i));
			if (d != 0) {
				return d < 0;
			}
		}
		return false;
	}

	private static int part(String[] parts, int i) {
		// Only a part of one to nine digits is parsed, so Integer.parseInt cannot overflow; a part
		// such as "1a", an empty part or an absent index all give 0.
		return i < parts.length && parts[i].matches("\\d{1,9}") ? Integer.parseInt(parts[i]) : 0;
	}

	static void register(StubServer server) {
		server.register("0001", StubServer.names("appVersion", "osType", "userType"), new Function() {
			@Override
			public Reply handle(Request r, State s) {
				// The newest version is the first column of the first "version" catalog row, so
				// that catalog must hold at least one row. An app at that version or later gets
				// the up-to-date message.
				String newest = s.catalog.rows("version").get(0)[0];
				return Reply.ok(r, older(String.valueOf(r.get("appVersion")), newest) ? "发现新版本" + newest
						+ "，请到应用市场下载更新" : "当前已是最新版本");
			}
		});
		server.register("0002", StubServer.names("mobileNo"), new Function() {
			@Override
			public Reply handle(Request r, State s) {
				String mobile = r.plain("mobileNo");
				// A mobile must be 11 digits starting with 1; newAccount applies the same pattern.
				if (mobile == null || !mobile.matches("1\\d{10}")) {
					return Reply.fail(r, "0001", "手机号码格式不正确");
				}
				State.User u = s.users.get(mobile);
				// A type of "1" needs an account that exists and has security questions set. Any
				// other type is a registration and needs a mobile that is not yet registered.
				if ("1".equals(r.get("type"))) { // the forgot-password screens
					if (u == null) {
						return Reply.fail(r, "0001", "该手机号尚未注册");
					}
					if (!"1".equals(u.isSetQust)) {
						return Reply.fail(r, "0001", "您还没有设置密保问题");
					}
				} else if (u != null) {
					return Reply.fail(r, "0001", "该手机号已注册");
				}
				// The code is always six digits, zero-padded (42 gives "000042"). Each send
				// replaces the mobile's earlier code, and the code is printed to standard output.
				String code = String.format("%06d", RANDOM.nextInt(1000000));
				s.smsCodes.put(mobile, code);
				System.out.println("[stub server] SMS to " + mobile + ": verification code " + code);
				Reply reply = Reply.ok(r, "验证码已发送");
				if (u != null) {
					// the forgot-password screens read these plain
					reply.put("taccountId", u.taccountId).put("isSetQust", u.isSetQust);
				}
				return reply;
			}
		});
		server.register("0003", StubServer.names("userId", "passwd", "payPwd", "randNum", "userName"), new Function() {
			@Override
			public Reply handle(Request r, State s) {
				String mobile = r.plain("userId");
				// newAccount checks the mobile and the SMS code from 0002 and consumes the code,
				// so addUser only runs for a mobile with no account.
				Reply refused = newAccount(r, s, mobile, r.get("randNum"));
				if (refused != null) {
					return refused;
				}
				State.User u = s.addUser(mobile, r.plain("passwd"), r.get("userName"));
				u.payPwd = r.plain("payPwd"); // chosen by the app, unknown to the user: isSetPwd stays "0"
				u.recommendedNo = r.get("recommendedNo") == null ? "" : r.get("recommendedNo");
				// The flags are set after addUser so the new account starts with incomplete
				// merchant info, no questions and no pay password of its own.
				newcomer(u);
				return Reply.ok(r, "注册成功").putE("taccountId", u.taccountId);
			}
		});
		server.register("0004", StubServer.names("userId", "passwd"), new Function() {
			@Override
			public Reply handle(Request r, State s) {
				State.User u = s.users.get(r.plain("userId"));
				// An unknown user and a wrong password get the same message.
				if (u == null || !u.passwd.equals(r.plain("passwd"))) {
					return Reply.fail(r, "0001", "用户名或密码错误");
				}
				// The time is stored as text and reported back by 0008 as lastLoginTime.
				u.lastLoginTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
				return Reply.ok(r, "登录成功").putE("userId", u.mobile).putE("taccountId", u.taccountId)
						.put("userName", u.userName).put("merType", u.merType).put("isSetQust", u.isSetQust)
						.put("isSetPwd", u.isSetPwd).put("progress_audit", u.progressAudit).put("hard_type", u.hardType)
						.sign("seq", "funCode", "retCode", "taccountId", "userName", "userId");
			}
		});
		server.register("0008", StubServer.names("userId"), new Function() {
			@Override
			public Reply handle(Request r, State s) {
				// This function finds the account by its decrypted mobile, while most functions
				// below use s.user with the taccountId.
				State.User u = s.users.get(r.plain("userId"));
				if (u == null) {
					return Reply.fail(r, "0001", "用户不存在");
				}
				return Reply.ok(r, "查询成功").putE("userId", u.mobile).putE("balance", State.yuan(u.balance))
						.put("lastLoginTime", u.lastLoginTime).put("ksn", u.ksn).put("nick_name", u.userName)
						.put("hard_type", u.hardType).put("progress_audit", u.progressAudit)
						.sign("seq", "funCode", "retCode", "userId", "balance", "lastLoginTime", "ksn");
			}
		});
		// the legacy all-in-one merchant registration signs only the header
		server.register("0012", StubServer.BASE, new Function() {
			@Override
			public Reply handle(Request r, State s) {
				// Unlike 0003, the mobile and the passwords are read with get, not plain. The
				// merchant fields are checked only after the account checks pass, so the SMS code
				// is already consumed when they are incomplete.
				String mobile = r.get("login_name");
				Reply refused = newAccount(r, s, mobile, r.get("randNum"));
				if (refused != null) {
					return refused;
				}
				if (empty(r.get("real_name")) || empty(r.get("card_no")) || empty(r.get("card_branch_bank"))) {
					return Reply.fail(r, "0001", "商户信息不完整");
				}
				State.User u = s.addUser(mobile, r.get("login_pwd"), r.get("real_name"));
				u.payPwd = r.get("pay_pwd");
				newcomer(u);
				// submit runs after newcomer, so the account leaves this call with progressAudit
				// "0" and a merType taken from user_category. With encrypted false, idcard_no and
				// card_no are stored as sent.
				submit(r, s, u, false);
				return Reply.ok(r, "注册成功");
			}
		});
		server.register("0013", StubServer.names("version", "real_name", "cert_type", "idcard_no", "user_type",
				"terminal_id", "taccountid", "user_category", "bank_id", "bank_user_name", "card_no", "bank_prov_code",
				"bank_city_code", "card_branch_bank", "cred_img_a", "cred_img_b", "bank_img"), new Function() {
			@Override
			public Reply handle(Request r, State s) {
				// This request names the account field taccountid in lower case, unlike the other
				// functions.
				State.User u = s.user(r.get("taccountid"));
				if (u == null) {
					return Reply.fail(r, "0001", "账户不存在");
				}
				// card_no is decrypted for the emptiness check, while the other required fields
				// are checked as sent.
				if (empty(r.get("real_name")) || empty(r.get("terminal_id")) || empty(r.plain("card_no"))
						|| empty(r.get("card_branch_bank")) || empty(r.get("cred_img_a"))) {
					return Reply.fail(r, "0001", "商户信息不完整");
				}
				submit(r, s, u, true);
				return Reply.ok(r, "提交成功").put("hard_type", u.hardType);
			}
		});
		server.register("0014", StubServer.names("taccountId"), new Function() {
			@Override
			public Reply handle(Request r, State s) {
				State.User u = s.user(r.plain("taccountId"));
				// The function fails until 0012 or 0013 has stored merchant fields.
				if (u == null || u.merchant.isEmpty()) {
					return Reply.fail(r, "0001", "尚未提交商户信息");
				}
				Map<String, String> m = u.merchant;
				Reply reply = Reply.ok(r, "查询成功");
				for (String name : PROFILE) {
					// Each PROFILE field is copied; a field the merchant never sent is put with a
					// null value.
					reply.put(name, m.get(name));
				}
				// The stored branch number is looked up in column 0 of the branch catalog, and
				// column 3 (its name) is returned. An unknown number gives an empty name, while
				// inter_bank_no still carries the number.
				String[] branch = find(s, "branch", 0, m.get("card_branch_bank"));
				// An empty cap or "-1" means no cap and gives "". Any other value must parse as a
				// long and is converted by State.yuan.
				String cap = m.get("upperlimits");
				return reply.put("nick_name", u.userName).putE("userId", u.mobile).putE("idcard_no", m.get("idcard_no"))
						.putE("card_no", m.get("card_no")).put("card_branch_bank", branch == null ? "" : branch[3])
						.put("inter_bank_no", m.get("card_branch_bank")).put("term_id", m.get("terminal_id"))
						.put("head_img", empty(m.get("head_img")) ? null : storeZip(s, u, m.get("head_img")))
						.put("is_editfeecon", "1")
						.put("feerate", percent(m.get("feerate")))
						.put("upperlimits", empty(cap) || "-1".equals(cap) ? "" : State.yuan(Long.parseLong(cap)))
						.put("filePath", System.getProperty("tcpay.server", "") + "files/")
						.sign("seq", "funCode", "retCode", "nick_name", "userId", "real_name", "cert_type", "idcard_no",
								"bank_user_name", "card_no", "card_branch_bank", "cred_img_a", "bank_img", "expand_code",
								"upperlimits", "lowerlimits", "feerate");
			}
		});
		// signed from type on, as RequestProtocolParams lists it; the reply is read raw, unsigned
		server.register("0017", new String[] { "type", "funCode", "IMEI", "MAC", "IP", "mobKey", "feeRate", "cap" },
				new Function() {
					@Override
					public Reply handle(Request r, State s) {
						String type = r.plain("type");
						// Only the two agreement types are accepted, and a secondParty is
						// required. For example, feeRate "0.0078" and cap "-1" give "0.78%" and
						// "不封顶".
						String kind = "personServiceAgreement".equals(type) ? "个人"
								: "merchantServiceAgreement".equals(type) ? "商户" : null;
						if (kind == null || empty(r.plain("secondParty"))) {
							return Reply.fail(r, "0001", "协议类型错误");
						}
						String cap = r.plain("cap");
						String text = kind + "支付服务协议\n甲方：" + r.plain("firstParty") + "\n乙方：" + r.plain("secondParty")
								+ "\n手续费率：" + percent(r.plain("feeRate")) + "%\n单笔手续费封顶："
								+ (empty(cap) || "-1".equals(cap) ? "不封顶" : cap + "元");
						return Reply.ok(r, "成功").put("isNew", "1").put("fileContent", text);
					}
				});
		server.register("0504", StubServer.names("taccountId", "pwdType", "pwd", "newPwd"), new Function() {
			@Override
			public Reply handle(Request r, State s) {
				State.User u = s.user(r.plain("taccountId"));
				String old = r.plain("pwd");
				String newPwd = r.plain("newPwd");
				if (u == null || empty(newPwd)) {
					return Reply.fail(r, "0001", "请求参数错误");
				}
				// pwdType "1" selects the login password; any other value selects the pay
				// password.
				boolean login = "1".equals(r.get("pwdType"));
				// A missing old password never equals the stored one, so that request fails here.
				if (!(login ? u.passwd : u.payPwd).equals(old)) {
					return Reply.fail(r, "0001", login ? "原登录密码错误" : "原支付密码错误");
				}
				if (login) {
					u.passwd = newPwd;
				} else {
					u.payPwd = newPwd;
				}
				return Reply.ok(r, "修改成功");
			}
		});
		// Each catalog list names its parent column, or -1 for no filter. 0517, for example, keeps
		// the region rows whose column 1 equals parentId and returns columns 0 and 2.
		register(server, "0517", "regionList", "region", 1, "parentId", "regionId", "regionName");
		register(server, "0518", "provList", "bankprov", -1, null, "provId", "provName");
		register(server, "0519", "cityList", "bankcity", 1, "provId", "cityId", "cityName");
		register(server, "0520", "bankList", "bank", -1, null, "bankId", "bankName");
		server.register("0521", StubServer.names("bankId", "cityId"), new Function() {
			@Override
			public Reply handle(Request r, State s) {
				List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
				for (String[] b : s.catalog.rows("branch")) {
					// Branch rows hold the interbank number, bank id, city id and name in columns
					// 0 to 3; a row must match both the bank and the city.
					if (b[1].equals(r.get("bankId")) && b[2].equals(r.get("cityId"))) {
						list.add(item("interBankNo", b[0], "pmsBankNm", b[3]));
					}
				}
				return Reply.ok(r, "查询成功").put("pmsBankList", list);
			}
		});
		// the screens take the whole tree under the root they ask for and split it by parentId
		server.register("0522", StubServer.names("parentId"), new Function() {
			@Override
			public Reply handle(Request r, State s) {
				List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
				for (String[] m : s.catalog.rows("mcc")) {
					// Every mcc row is returned whatever parentId the request holds.
					list.add(item("id", m[0], "parentId", m[1], "mccName", m[2]));
				}
				return Reply.ok(r, "查询成功").put("mccList", list);
			}
		});
		server.register("0523", StubServer.BASE, new Function() {
			@Override
			public Reply handle(Request r, State s) {
				// The picture arrives as the request's file bytes; with none, nothing is stored.
				if (r.file == null || r.file.length == 0) {
					return Reply.fail(r, "0001", "图片上传失败：没有收到图片");
				}
				String name;
				// The name and the put happen under one lock, so two concurrent uploads cannot get
				// the same name. Zips stored by storeZip also count toward the size: with four
				// files stored, the next picture is "pic00005.jpg".
				synchronized (s.files) {
					name = String.format("pic%05d.jpg", s.files.size() + 1);
					s.files.put(name, r.file);
				}
				return Reply.ok(r, "上传成功").put("fileName", name);
			}
		});
		server.register("0524", StubServer.names("taccountId", "pwdType", "newPwd"), new Function() {
			@Override
			public Reply handle(Request r, State s) {
				State.User u = s.user(r.plain("taccountId"));
				String newPwd = r.plain("newPwd");
				if (u == null || empty(newPwd)) {
					return Reply.fail(r, "0001", "请求参数错误");
				}
				boolean login = "1".equals(r.get("pwdType"));
				// a first pay password needs nothing more; a reset needs a right security answer first
				if (!u.answerVerified && (login || "1".equals(u.isSetPwd))) {
					return Reply.fail(r, "0001", "请先回答密保问题");
				}
				// The verification is spent by any successful set, so each right answer from 0527
				// allows one reset.
				u.answerVerified = false;
				if (login) {
					u.passwd = newPwd;
				} else {
					u.payPwd = newPwd;
					// Once a pay password is set this way, isSetPwd "1" makes later pay-password
					// resets need a verified answer.
					u.isSetPwd = "1";
				}
				return Reply.ok(r, "设置成功");
			}
		});
		server.register("0525", StubServer.names("taccountId", "type"), new Function() {
			@Override
			public Reply handle(Request r, State s) {
				State.User u = s.user(r.plain("taccountId"));
				if (u == null) {
					return Reply.fail(r, "0001", "账户不存在");
				}
				// Type "2" lists only the questions this user has answered; any other type lists
				// the whole catalog.
				boolean mine = "2".equals(r.get("type"));
				List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
				for (String[] q : s.catalog.rows("question")) {
					if (!mine || u.answers.containsKey(q[0])) {
						list.add(item("ID", q[0], "NAME", q[1]));
					}
				}
				return Reply.ok(r, "查询成功").put("questionList", list);
			}
		});
		server.register("0526", StubServer.names("taccountId", "questionid1", "questionid2", "questionid3"),
				new Function() {
					@Override
					public Reply handle(Request r, State s) {
						State.User u = s.user(r.plain("taccountId"));
						if (u == null) {
							return Reply.fail(r, "0001", "账户不存在");
						}
						Map<String, String> answers = new LinkedHashMap<String, String>();
						// Each of the three ids must name a catalog question and carry a non-blank
						// answer. Answers are stored trimmed, as 0527 compares them.
						for (int i = 1; i <= 3; i++) {
							String id = r.get("questionid" + i);
							if (find(s, "question", 0, id) == null || empty(r.get("answer" + i))) {
								return Reply.fail(r, "0001", "请设置三个问题及答案");
							}
							answers.put(id, r.get("answer" + i).trim());
						}
						// Repeated ids collapse in the map. For example, questionid1 equal to
						// questionid2 leaves two entries and is refused.
						if (answers.size() != 3) {
							return Reply.fail(r, "0001", "问题不能重复");
						}
						// A new set replaces every earlier answer rather than adding to them.
						u.answers.clear();
						u.answers.putAll(answers);
						u.isSetQust = "1";
						return Reply.ok(r, "设置成功");
					}
				});
		server.register("0527", StubServer.names("taccountId", "questionid"), new Function() {
			@Override
			public Reply handle(Request r, State s) {
				State.User u = s.user(r.plain("taccountId"));
				// The sent answer is trimmed and compared case-sensitively. An unknown account, an
				// unanswered question or a missing answer all fail with the same message.
				String answer = u == null ? null : u.answers.get(r.get("questionid"));
				if (answer == null || !answer.equals(r.get("answer") == null ? null : r.get("answer").trim())) {
					return Reply.fail(r, "0001", "密保答案错误");
				}
				u.answerVerified = true;
				return Reply.ok(r, "验证成功");
			}
		});
		server.register("0528", StubServer.names("taccountId", "randNum"), new Function() {
			@Override
			public Reply handle(Request r, State s) {
				State.User u = s.user(r.plain("taccountId"));
				// The code is the one 0002 stored for the account's mobile. It is removed on
				// success, so it verifies once; a wrong code leaves it in place for a retry.
				String code = u == null ? null : s.smsCodes.get(u.mobile);
				if (code == null || !code.equals(r.get("randNum"))) {
					return Reply.fail(r, "0001", "验证码错误");
				}
				s.smsCodes.remove(u.mobile);
				return Reply.ok(r, "验证成功");
			}
		});
	}

	/**
	 * A catalog list: the rows of kind (those whose column parentColumn holds the request field parent,
	 * when one is named) as items of the given fields, the other columns in order.
	 */
	private static void register(StubServer server, String funCode, final String listName, final String kind,
			final int parentColumn, final String parent, final String... fields) {
		// A list without a parent filter signs only the base header fields.
		server.register(funCode, parent == null ? StubServer.BASE : StubServer.names(parent), new Function() {
			@Override
			public Reply handle(Request r, State s) {
				List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
				for (String[] row : s.catalog.rows(kind)) {
					if (parent != null && !row[parentColumn].equals(r.get(parent))) {
						continue;
					}
					Map<String, Object> item = new LinkedHashMap<String, Object>();
					// c walks the row's columns and skips parentColumn. For 0517 (parentColumn 1,
					// fields regionId and regionName), regionId takes row[0] and regionName takes
					// row[2]. With -1, c never skips and field i takes column i.
					for (int i = 0, c = 0; i < fields.length; i++, c++) {
						if (c == parentColumn) {
							c++;
						}
						item.put(fields[i], row[c]);
					}
					list.add(item);
				}
				return Reply.ok(r, "查询成功").put(listName, list);
			}
		});
	}

	/** A refusal of a new account for this mobile and SMS code, or null when it may be opened. */
	private static Reply newAccount(Request r, State s, String mobile, String randNum) {
		// The code is removed only after every check passes. A malformed or taken mobile, or a
		// wrong code, leaves a stored code usable for the next try.
		if (mobile == null || !mobile.matches("1\\d{10}")) {
			return Reply.fail(r, "0001", "手机号码格式不正确");
		}
		if (s.users.containsKey(mobile)) {
			return Reply.fail(r, "0001", "该手机号已注册");
		}
		String code = s.smsCodes.get(mobile);
		if (code == null || !code.equals(randNum)) {
			return Reply.fail(r, "0001", "验证码错误");
		}
		s.smsCodes.remove(mobile);
		return null;
	}

	/** A fresh account: merchant info to complete, no security questions, no pay password of its own. */
	private static void newcomer(State.User u) {
		// These values hold until submit stores merchant data and replaces merType and
		// progressAudit.
		u.merType = "4";
		u.progressAudit = "5";
		u.isSetQust = "0";
		u.isSetPwd = "0";
	}

	/** Keeps the request's merchant fields and puts the merchant up for audit. */
	private static void submit(Request r, State s, State.User u, boolean encrypted) {
		Map<String, String> m = u.merchant;
		// merinfoid is read before the map is cleared, so a resubmission keeps the first merchant
		// id.
		String merinfoid = m.get("merinfoid");
		m.clear();
		// Every request field outside HEADER with a value is stored, so fields beyond PROFILE are
		// kept too.
		for (String name : r.json.keySet()) {
			if (!HEADER.contains(name) && r.get(name) != null) {
				m.put(name, r.get(name));
			}
		}
		// For 0013 the identity and card numbers are replaced by their decrypted values; other
		// fields stay as sent.
		if (encrypted) {
			m.put("idcard_no", r.plain("idcard_no"));
			m.put("card_no", r.plain("card_no"));
		}
		m.put("merinfoid", empty(merinfoid) ? "M" + u.taccountId : merinfoid);
		// merType becomes "1" only when user_category is "1", otherwise "0"; progressAudit "0"
		// puts the merchant up for audit.
		u.merType = "1".equals(m.get("user_category")) ? "1" : "0";
		u.progressAudit = "0";
	}

	/** The store pictures ("a.jpg|b.jpg") as one zip among the files, the form the profile screen downloads. */
	private static String storeZip(State s, State.User u, String pictures) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try {
			ZipOutputStream zip = new ZipOutputStream(bytes);
			// Names are split on "|", and a name with no stored file is left out of the zip rather
			// than failing.
			for (String name : pictures.split("\\|")) {
				byte[] f = s.files.get(name);
				if (f != null) {
					zip.putNextEntry(new ZipEntry(name));
					zip.write(f);
					zip.closeEntry();
				}
			}
			zip.close();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		// There is one zip name per account, so each query replaces the account's previous zip.
		String name = "store" + u.taccountId + ".zip";
		s.files.put(name, bytes.toByteArray());
		return name;
	}

	private static Map<String, Object> item(Object... pairs) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		// The arguments alternate a field name and its value.
		for (int i = 0; i < pairs.length; i += 2) {
			m.put((String) pairs[i], pairs[i + 1]);
		}
		return m;
	}

	/** The catalog row of kind whose column holds value, or null. */
	private static String[] find(State s, String kind, int column, String value) {
		for (String[] row : s.catalog.rows(kind)) {
			// The match uses equals on the row's value, so a null value finds no row and gives
			// null.
			if (row[column].equals(value)) {
				return row;
			}
		}
		return null;
	}

	/** A rate as the app sends it (a fraction, "0.0078") in percent ("0.78"). */
	private static String percent(String fraction) {
		try {
			// For example, "0.0078" gives 0.78 and prints "0.78", and "0.01" prints "1". A null or
			// non-numeric rate throws a RuntimeException inside BigDecimal, which is caught here
			// and gives "".
			return new BigDecimal(fraction).movePointRight(2).stripTrailingZeros().toPlainString();
		} catch (RuntimeException e) {
			return "";
		}
	}

	private static boolean empty(String s) {
		// Whitespace-only text counts as empty, as does null.
		return s == null || s.trim().isEmpty();
	}
}
