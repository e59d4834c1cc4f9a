package standin;

import com.alibaba.fastjson.JSONObject;

import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import standin.StandInServer.Api;
import standin.StandInServer.Refuse;
import standin.StandInServer.Req;

/** Accounts, guests, tokens, SMS codes, phone binding, real-name records and the community login. */
class AccountApi {

    static final String CHANNEL = "belrevex";

    static class Account {
        long uid;
        String account;
        String phone;
        String password;
        String udid;
        String token;
        String nickName;
        String realName;
        String identityCard;
        String codeId;
        String codeValue;

        boolean isGuest() {
            return account == null && phone == null;
        }
    }

    final Map<Long, Account> users = new LinkedHashMap<Long, Account>();
    /** Last code sent, by phone. */
    final Map<String, String> codes = new HashMap<String, String>();
    private final Random random = new Random();
    private long nextUid = 10001;

    AccountApi(final StandInServer s) {
        String api = "/access/login/";
        s.on(api + "getInitConfig.hl", new Api() {
            public Object call(Req r) {
                JSONObject cfg = new JSONObject(new LinkedHashMap<String, Object>(s.initConfig));
                // The last account made on this device, for the "old account" login button.
                Account last = null;
                for (Account a : users.values()) {
                    if (a.udid != null && a.udid.equals(r.header("udid"))) {
                        last = a;
                    }
                }
                if (last != null) {
                    cfg.put("loginInfo", loginInfo(last));
                }
                return StandInServer.ok(cfg.toJSONString());
            }
        });
        s.on(api + "trialLogin.hl", new Api() {
            public Object call(Req r) {
                // A device keeps its guest account until it is bound.
                Account guest = null;
                for (Account a : users.values()) {
                    if (a.isGuest() && a.udid != null && a.udid.equals(r.header("udid"))) {
                        guest = a;
                    }
                }
                if (guest == null) {
                    guest = create(r);
                    guest.nickName = "游客" + guest.uid;
                    guest.codeId = "8" + guest.uid;
                    guest.codeValue = UUID.randomUUID().toString().substring(0, 8);
                }
                return login(guest);
            }
        });
        s.on(api + "login.hl", new Api() {
            public Object call(Req r) {
                String passport = r.need("passport");
                String password = r.need("password");
                if ("recovery".equals(r.p("mode"))) {
                    for (Account a : users.values()) {
                        if (passport.equals(a.codeId) && password.equals(a.codeValue)) {
                            return login(a);
                        }
                    }
                    throw new Refuse("RECOVERY_ERROR", "恢复ID或恢复码错误");
                }
                Account a = byPassport(passport);
                if (a == null) {
                    throw new Refuse("ACCOUNT_NOT_EXIST", "账号不存在");
                }
                if (!password.equals(a.password)) {
                    throw new Refuse("PASSWORD_ERROR", "密码错误");
                }
                return login(a);
            }
        });
        s.on(api + "register.hl", new Api() {
            public Object call(Req r) {
                String name = r.need("account");
                String password = r.need("password");
                freeName(name);
                Account a = create(r);
                a.account = name;
                a.password = password;
                a.nickName = name;
                return login(a);
            }
        });
        Api registerCode = new Api() {
            public Object call(Req r) {
                return sendCode(freePhone(r.p("mobile")));
            }
        };
        s.on(api + "getRegisterCode.hl", registerCode);
        s.on(api + "getAudioRegisterCode.hl", registerCode);
        s.on(api + "registerByCode2.hl", new Api() {
            public Object call(Req r) {
                String phone = freePhone(r.p("mobile"));
                String password = r.need("password");
                useCode(phone, r.p("code"));
                Account a = create(r);
                a.phone = phone;
                a.password = password;
                a.nickName = phone;
                return login(a);
            }
        });
        Api bindCode = new Api() {
            public Object call(Req r) {
                Account a = auth(r);
                if (a.phone != null) {
                    throw new Refuse("PHONE_BOUND", "已绑定手机");
                }
                return sendCode(freePhone(r.p("mobile")));
            }
        };
        s.on(api + "getBindPhoneCode.hl", bindCode);
        s.on(api + "getAudioBindPhoneCode.hl", bindCode);
        s.on(api + "bindPhoneWithPassword.hl", new Api() {
            public Object call(Req r) {
                Account a = auth(r);
                if (a.phone != null) {
                    throw new Refuse("PHONE_BOUND", "已绑定手机");
                }
                String phone = freePhone(r.p("phone"));
                checkCode(phone, r.p("code"));
                bound(a, r.p("password"));
                codes.remove(phone);
                if (a.account == null) {
                    a.nickName = phone;
                }
                a.phone = phone;
                return StandInServer.ok(loginInfo(a).toJSONString());
            }
        });
        s.on(api + "bindAccount.hl", new Api() {
            public Object call(Req r) {
                Account a = auth(r);
                if (a.account != null) {
                    throw new Refuse("ACCOUNT_BOUND", "已绑定账号");
                }
                String name = r.need("account");
                freeName(name);
                bound(a, r.p("password"));
                a.account = name;
                a.nickName = name;
                return StandInServer.ok(loginInfo(a).toJSONString());
            }
        });
        s.on(api + "changePassword.hl", new Api() {
            public Object call(Req r) {
                Account a = auth(r);
                String password = r.need("newPassword");
                if (r.has("oldPassword") ? !r.p("oldPassword").equals(a.password) : !a.isGuest()) {
                    throw new Refuse("PASSWORD_ERROR", "原密码错误");
                }
                a.password = password;
                return StandInServer.ok(null);
            }
        });
        Api findCode = new Api() {
            public Object call(Req r) {
                String phone = phone(r.p("mobile"));
                if (byPhone(phone) == null) {
                    throw new Refuse("PHONE_NOT_EXIST", "该手机号未绑定账号");
                }
                return sendCode(phone);
            }
        };
        s.on(api + "getFindPasswordCode.hl", findCode);
        s.on(api + "getAudioFindPasswordCode.hl", findCode);
        s.on(api + "findPassword2.hl", new Api() {
            public Object call(Req r) {
                String phone = phone(r.p("mobile"));
                String password = r.need("password");
                Account a = byPhone(phone);
                if (a == null) {
                    throw new Refuse("PHONE_NOT_EXIST", "该手机号未绑定账号");
                }
                useCode(phone, r.p("code"));
                a.password = password;
                return login(a);
            }
        });
        s.on(api + "getValidatePhoneCode.hl", new Api() {
            public Object call(Req r) {
                return sendCode(ownPhone(auth(r), r.p("mobile")));
            }
        });
        s.on(api + "validateBindPhone.hl", new Api() {
            public Object call(Req r) {
                String phone = ownPhone(auth(r), r.p("phone"));
                checkCode(phone, r.p("code"));
                return StandInServer.ok(null);
            }
        });
        s.on(api + "getChangePhoneCode.hl", new Api() {
            public Object call(Req r) {
                auth(r);
                return sendCode(freePhone(r.p("mobile")));
            }
        });
        // Shared by both replace-phone steps: the bound phone (validate) or a new one (change).
        s.on(api + "getAudioAAAAABBBBB.hl", new Api() {
            public Object call(Req r) {
                Account a = auth(r);
                String mobile = r.p("mobile");
                return sendCode(mobile != null && mobile.equals(a.phone) ? mobile : freePhone(mobile));
            }
        });
        s.on(api + "changePhone.hl", new Api() {
            public Object call(Req r) {
                Account a = auth(r);
                String oldPhone = ownPhone(a, r.p("oldPhone"));
                String newPhone = freePhone(r.p("newPhone"));
                checkCode(oldPhone, r.p("oldCode"));
                useCode(newPhone, r.p("newCode"));
                codes.remove(oldPhone);
                a.phone = newPhone;
                if (oldPhone.equals(a.nickName)) {
                    a.nickName = newPhone;
                }
                return StandInServer.ok(null);
            }
        });
        s.on(api + "realNameAuth.hl", new Api() {
            public Object call(Req r) {
                Account a = auth(r);
                String name = r.need("name");
                String id = r.need("identity");
                if (birthYear(id) < 0) {
                    throw new Refuse("IDENTITY_ERROR", "身份证号码有误");
                }
                a.realName = name;
                a.identityCard = id;
                return StandInServer.ok(null);
            }
        });
        s.on(api + "realNameAndAge.hl", new Api() {
            public Object call(Req r) {
                Account a = auth(r);
                JSONObject v = new JSONObject();
                v.put("realName", a.realName != null);
                int year = a.identityCard == null ? -1 : birthYear(a.identityCard);
                v.put("age", year < 0 ? -1 : Calendar.getInstance().get(Calendar.YEAR) - year);
                return StandInServer.ok(v);
            }
        });
        s.on("/community/user/sdkLogin.hl", new Api() {
            public Object call(Req r) {
                Account a = users.get(toLong(r.p("userId")));
                if (a == null || a.token == null || !a.token.equals(r.p("accessOpenApiAccessToken"))) {
                    throw new Refuse("TOKEN_INVALID", "登录已失效，请重新登录");
                }
                JSONObject data = new JSONObject();
                data.put("accessToken", "bbs" + a.token);
                data.put("userId", a.uid);
                data.put("serverName", r.p("serverName"));
                data.put("logo", StandInServer.BASE + "/community/logo.png");
                JSONObject o = StandInServer.ok(null);
                o.put("data", data);
                return o;
            }
        });
    }

    private Account create(Req r) {
        Account a = new Account();
        a.uid = nextUid++;
        a.udid = r.header("udid");
        users.put(a.uid, a);
        return a;
    }

    private JSONObject login(Account a) {
        a.token = UUID.randomUUID().toString().replace("-", "");
        Map<String, Object> ext = new HashMap<String, Object>();
        ext.put("logininfo", loginInfo(a).toJSONString());
        if (a.codeId != null) {
            ext.put("codeId", a.codeId);
            ext.put("codeValue", a.codeValue);
        }
        if (a.realName != null) {
            ext.put("realName", a.realName);
            ext.put("identityCard", a.identityCard);
        }
        JSONObject v = new JSONObject();
        v.put("uid", a.uid);
        v.put("accessToken", a.token);
        v.put("channel", CHANNEL);
        v.put("channelUid", a.uid + "");
        v.put("nickName", a.nickName);
        v.put("extendInfo", ext);
        return StandInServer.ok(v);
    }

    /** {uid, account, phone, email, udid, channel, channelUid}; unbound fields are left out (null). */
    private static JSONObject loginInfo(Account a) {
        JSONObject o = new JSONObject();
        o.put("uid", a.uid);
        o.put("account", a.account);
        o.put("phone", a.phone);
        o.put("udid", a.udid);
        o.put("channel", CHANNEL);
        o.put("channelUid", a.uid + "");
        return o;
    }

    /** The logged-in user named by uid, if accessToken is its current token. */
    private Account auth(Req r) {
        Account a = users.get(toLong(r.p("uid")));
        if (a == null || a.token == null || !a.token.equals(r.p("accessToken"))) {
            throw new Refuse("TOKEN_INVALID", "登录已失效，请重新登录");
        }
        return a;
    }

    /** A guest that gets a name or phone stops being a guest: it needs a password, and loses its recovery code. */
    private static void bound(Account a, String password) {
        if (password != null && password.length() > 0) {
            a.password = password;
        }
        if (a.isGuest()) {
            if (a.password == null) {
                throw new Refuse("PARAM_ERROR", "请设置密码");
            }
            a.codeId = null;
            a.codeValue = null;
        }
    }

    private Account byPassport(String passport) {
        for (Account a : users.values()) {
            if (passport.equals(a.account) || passport.equals(a.phone)) {
                return a;
            }
        }
        return null;
    }

    private Account byPhone(String phone) {
        for (Account a : users.values()) {
            if (phone.equals(a.phone)) {
                return a;
            }
        }
        return null;
    }

    private void freeName(String name) {
        if (byPassport(name) != null) {
            throw new Refuse("ACCOUNT_EXIST", "账号已存在");
        }
    }

    private static String phone(String mobile) {
        if (mobile == null || !mobile.matches("1\\d{10}")) {
            throw new Refuse("PHONE_ERROR", "手机号码格式错误");
        }
        return mobile;
    }

    private String freePhone(String mobile) {
        if (byPassport(phone(mobile)) != null) {
            throw new Refuse("PHONE_EXIST", "该手机号已被绑定");
        }
        return mobile;
    }

    private static String ownPhone(Account a, String mobile) {
        if (mobile == null || !mobile.equals(a.phone)) {
            throw new Refuse("PHONE_ERROR", "手机号与绑定的手机号不一致");
        }
        return mobile;
    }

    private JSONObject sendCode(String phone) {
        String code = String.valueOf(100000 + random.nextInt(900000));
        codes.put(phone, code);
        System.out.println("SMS " + phone + " " + code);
        return StandInServer.ok(null);
    }

    private void checkCode(String phone, String code) {
        if (code == null || !code.equals(codes.get(phone))) {
            throw new Refuse("CODE_ERROR", "验证码错误");
        }
    }

    private void useCode(String phone, String code) {
        checkCode(phone, code);
        codes.remove(phone);
    }

    /** Birth year from an 18- or 15-digit ID number, or -1 if it does not look like one. */
    private static int birthYear(String id) {
        if (id.matches("\\d{17}[\\dXx]")) {
            return Integer.parseInt(id.substring(6, 10));
        }
        return id.matches("\\d{15}") ? 1900 + Integer.parseInt(id.substring(6, 8)) : -1;
    }

    static long toLong(String s) {
        try {
            return Long.parseLong(s.trim());
        } catch (Exception e) {
            return -1;
        }
    }
}
