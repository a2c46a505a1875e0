package com.tcpay.server;

import java.util.Random;

/** Accounts: SMS verification codes (0002) and login (0004). */
final class AccountFunctions {

	private static final Random RANDOM = new Random();

	static void register(StubServer server) {
		server.register("0002", StubServer.names("mobileNo"), new Function() {
			@Override
			public Reply handle(Request r, State s) {
				String mobile = r.plain("mobileNo");
				if (mobile == null || !mobile.matches("1\\d{10}")) {
					return Reply.fail(r, "0001", "手机号码格式不正确");
				}
				String code = String.format("%06d", RANDOM.nextInt(1000000));
				s.smsCodes.put(mobile, code);
				System.out.println("[stub server] SMS to " + mobile + ": verification code " + code);
				Reply reply = Reply.ok(r, "验证码已发送");
				State.User u = s.users.get(mobile);
				if (u != null) {
					// the forgot-password screens read these plain
					reply.put("taccountId", u.taccountId).put("isSetQust", u.isSetQust);
				}
				return reply;
			}
		});
		server.register("0004", StubServer.names("userId", "passwd"), new Function() {
			@Override
			public Reply handle(Request r, State s) {
				State.User u = s.users.get(r.plain("userId"));
				if (u == null || !u.passwd.equals(r.plain("passwd"))) {
					return Reply.fail(r, "0001", "用户名或密码错误");
				}
				return Reply.ok(r, "登录成功").putE("userId", u.mobile).putE("taccountId", u.taccountId)
						.put("userName", u.userName).put("merType", u.merType).put("isSetQust", u.isSetQust)
						.put("isSetPwd", u.isSetPwd).put("progress_audit", u.progressAudit).put("hard_type", u.hardType)
						.sign("seq", "funCode", "retCode", "taccountId", "userName", "userId");
			}
		});
	}
}
