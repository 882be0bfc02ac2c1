# A stand-in for the SDK's own servers (account, SMS, gift, game, version, ad and payment
# servers), run on 127.0.0.1:8080 for the tests and the demo. Everything is held in memory.
#   python3 stubs/server.py                  serve until killed
#   python3 stubs/server.py -- CMD ARGS...   serve while CMD runs, then exit with CMD's exit code
# Test-only endpoints: POST /stub/reset, /stub/version, /stub/billing, /stub/fail; GET /stub/sms?mobile=, /stub/serverid
# Log lines (SMS codes included, as there is no phone) go to stderr, prefixed "stub:".
import hashlib
import html
import json
import random
import re
import struct
import subprocess
import sys
import threading
import time
import uuid
import zlib
from http.cookies import SimpleCookie
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

HOST, PORT = "127.0.0.1", 8080
BASE = "http://test.sdk.example:8080"
LOCK = threading.Lock()

def log(msg):
    print("stub: " + msg, file=sys.stderr, flush=True)

def md5(text):
    return hashlib.md5(text.encode("utf-8")).hexdigest()

def make_png(w=16, h=16, rgb=(0x33, 0x99, 0xFF)):
    def chunk(kind, data):
        return struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data))
    raw = b"".join(b"\x00" + bytes(rgb) * w for _ in range(h))
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", w, h, 8, 2, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(raw)) + chunk(b"IEND", b""))

PNG = make_png()
APK = b"PK\x03\x04" + bytes(i % 251 for i in range(4092))  # 4 KB of fixed bytes

def seed():
    pw = md5("123456")
    return {
        "users": {
            "testuser1": {"mid": 10001, "password": pw, "nickname": "testuser1", "mobile": "", "disabled": False},
            "bounduser": {"mid": 10002, "password": pw, "nickname": "bounduser", "mobile": "13800138000", "disabled": False},
            "disableduser": {"mid": 10003, "password": pw, "nickname": "disableduser", "mobile": "", "disabled": True},
        },
        "next_mid": 10004,
        "sessions": {},   # JSESSIONID -> {"user": name, "sms": (mobile, code)}
        "sms": {},        # mobile -> last code sent
        "gifts": [
            {"id": "1", "name": "新手礼包", "total": 100, "used": 10, "end": "2099-12-31",
             "content": "金币x1000，体力x10", "explain": "每个账号限领一次"},
            {"id": "2", "name": "周末礼包", "total": 50, "used": 49, "end": "2099-06-30",
             "content": "钻石x20", "explain": "周末登录可领"},
            {"id": "3", "name": "VIP礼包", "total": 10, "used": 0, "end": "2099-01-31",
             "content": "VIP体验卡x1", "explain": "限量发放"},
        ],
        "got": {},        # (mid, gift id) -> gift code
        "games": [
            {"_id": "1", "cp_game_name": "示例三国", "cp_game_type_name": "策略", "cp_game_size": "4KB",
             "cp_game_introduction": "一款示例策略游戏。", "game_icon": "/icons/game1.png",
             "download_url": BASE + "/files/game.apk"},
            {"_id": "2", "cp_game_name": "示例跑酷", "cp_game_type_name": "休闲", "cp_game_size": "4KB",
             "cp_game_introduction": "一款示例休闲游戏。", "game_icon": "/icons/game2.png",
             "download_url": BASE + "/files/game.apk"},
        ],
        "version": {
            "isNewVersion": False, "forceUpdate": False, "mgSdkVersionName": "1.0.1",
            "apkName": "game", "apkSize": "4KB", "apkMD5": hashlib.md5(APK).hexdigest(),
            "mgDownloadUrl": BASE + "/files/game.apk", "message": "欢迎来到示例乐园测试服，祝您游戏愉快！",
            "bbsUrl": "http://bbs.example:8080/", "is_download_btn_disable": False, "is_float_disable": False,
        },
        "paid": False,
        "fail": {},       # route -> (code, msg), set by POST /stub/fail
    }

STATE = seed()

def today():
    return time.strftime("%Y-%m-%d")

def user_body(name):
    u = STATE["users"][name]
    return {"mid": str(u["mid"]), "game_user_name": name, "game_user_nickname": u["nickname"],
            "mobile": u["mobile"], "is_bind": "true" if u["mobile"] else "false", "maintail": False}

def find_user(body, sess):
    """The user named in the body (game_user_name, else mid), else the session's user."""
    name = body.get("game_user_name")
    if name:
        return name if name in STATE["users"] else None
    mid = str(body.get("mid") or "")
    for n, u in STATE["users"].items():
        if mid and str(u["mid"]) == mid:
            return n
    return sess.get("user")

def mobile_owner(mobile):
    return next((n for n, u in STATE["users"].items() if u["mobile"] == mobile), None)

def code_ok(body, sess):
    sent = sess.get("sms")
    mobile = body.get("mobile")
    return bool(sent) and sent[1] == str(body.get("mobile_code", "")) and (not mobile or mobile == sent[0])

# Handlers take (request body, request head, session) and return (response code, message, reply body).
def login(b, h, s):
    name, pw = b.get("game_user_name", ""), b.get("game_user_password", "")
    if not name:
        return "304", "用户名不能为空", {}
    u = STATE["users"].get(name)
    if u is None:
        return "303", "用户名不存在", {}
    if u["disabled"]:
        return "302", "该用户已被禁用", {}
    if pw != u["password"]:
        return "301", "密码错误", {}
    s["user"] = name
    return "000", "登录成功", user_body(name)

def register(b, h, s):
    name, pw = b.get("game_user_name", ""), b.get("game_user_password", "")
    if not name:
        return "304", "用户名不能为空", {}
    if name in STATE["users"]:
        return "305", "用户名已存在", {}
    STATE["users"][name] = {"mid": STATE["next_mid"], "password": pw, "nickname": name, "mobile": "", "disabled": False}
    STATE["next_mid"] += 1
    s["user"] = name
    return "000", "注册成功", user_body(name)

def logout(b, h, s):
    s.pop("user", None)
    return "000", "注销成功", {}

def check_user_mobile(b, h, s):
    name = b.get("game_user_name", "")
    if name not in STATE["users"]:
        return "303", "用户名不存在", {}
    return "000", "查询成功", user_body(name)

def send_sms(b, s, bind):
    mobile = str(b.get("mobile", ""))
    if not re.fullmatch(r"\d{11}", mobile):
        return "407", "手机号码格式不正确", {}
    if bind and mobile_owner(mobile):
        return "312", "该手机号已被绑定", {}
    code = "%06d" % random.randint(0, 999999)
    s["sms"] = (mobile, code)
    STATE["sms"][mobile] = code
    log("SMS to %s: %s" % (mobile, code))
    return "000", "验证码已发送", {"mobile": mobile}

def check_mobile_send(b, h, s):
    if not code_ok(b, s):
        return "310", "验证码错误", {}
    return "000", "验证成功", {"mobile": s["sms"][0]}

def bind_mobile(b, h, s):
    if not code_ok(b, s):
        return "310", "验证码错误", {}
    name, mobile = find_user(b, s), s["sms"][0]
    if name is None:
        return "304", "请先登录", {}
    if mobile_owner(mobile) not in (None, name):
        return "312", "该手机号已被绑定", {}
    STATE["users"][name]["mobile"] = mobile
    s.pop("sms", None)
    log("bound %s to %s" % (mobile, name))
    return "000", "绑定成功", user_body(name)

def update_password(b, h, s):
    name = find_user(b, s)
    if name is None:
        return "303", "用户名不存在", {}
    u, old, new = STATE["users"][name], b.get("game_user_old_password"), b.get("game_user_password", "")
    if old and old != u["password"]:
        return "311", "原密码错误", {}
    if not new:
        return "407", "新密码不能为空", {}
    u["password"] = new
    return "000", "密码修改成功", {}

def gift_mid(b, s):
    mid = str(b.get("mid") or "")
    if not mid and s.get("user") in STATE["users"]:
        mid = str(STATE["users"][s["user"]]["mid"])
    return mid

def gift_list(b, h, s):
    mid, items = gift_mid(b, s), []
    for g in STATE["gifts"]:
        code = STATE["got"].get((mid, g["id"]))
        items.append({"_id": g["id"], "gift_package_name": g["name"], "gift_total": g["total"],
                      "gift_use_count": g["used"], "gift_end_time": g["end"], "change_get_code": code,
                      "is_get": "true" if code else "false", "gift_content": g["content"],
                      "gift_explain": g["explain"]})
    return "000", "查询成功", {"gift_server_time": today(), "giftList": items}

def my_gifts(b, h, s):
    mid, items = gift_mid(b, s), []
    for g in STATE["gifts"]:
        code = STATE["got"].get((mid, g["id"]))
        if code:
            items.append({"fk_gift_package_id": g["id"], "gift_package_name": g["name"], "gift_total": g["total"],
                          "gift_use_count": g["used"], "gift_out_time": g["end"], "gift_package_code": code,
                          "gift_content": g["content"], "gift_explain": g["explain"]})
    return "000", "查询成功", {"gift_server_time": today(), "myGiftList": items}

def gift_code(b, h, s):
    mid = gift_mid(b, s)
    g = next((g for g in STATE["gifts"] if g["id"] == str(b.get("gift_package_id"))), None)
    if not mid:
        return "304", "请先登录", {}
    if g is None:
        return "407", "礼包不存在", {}
    code = STATE["got"].get((mid, g["id"]))
    if code is None:
        if g["used"] >= g["total"]:
            return "407", "礼包已领完", {}
        g["used"] += 1
        code = "VL%s%s%04X" % (g["id"], mid, random.randint(0, 0xFFFF))
        STATE["got"][(mid, g["id"])] = code
        log("gift %s to mid %s: %s" % (g["id"], mid, code))
    return "000", "领取成功", {"gift_code": code}

def game_list(b, h, s):
    return "000", "查询成功", {"nginx_domi": BASE, "gameList": STATE["games"]}

def fetch_server_id(b, h, s):
    STATE["server_id"] = {"user_id": b.get("user_id"), "cp_game_server_code": b.get("cp_game_server_code")}
    log("server id: user_id=%s cp_game_server_code=%s" % (b.get("user_id"), b.get("cp_game_server_code")))
    return "000", "成功", {}

def ad_check(b, h, s):
    ad, channel = h.get("ad_code"), h.get("channel_code")
    if not ad:
        return "307", "广告码不存在", {}
    return "000", "成功", {"ad": {"ad_name": "示例广告商 %s" % ad, "game_name": "示例游戏 %s" % h.get("game_code", ""),
                                 "channel_name": "示例渠道 %s" % channel, "ad_type_name": "CPA"}}

def version_check(b, h, s):
    return "000", "成功", dict(STATE["version"])

def token_info(b, h, s):
    code = str(b.get("code") or "")
    owner = STATE["sessions"].get(code, {}).get("user") or b.get("game_user_name") or s.get("user")
    reply = user_body(owner) if owner in STATE["users"] else {"mid": ""}
    if not code:
        reply["qiHu_data"] = {"status": "error", "qihu_user_id": "", "data": {}}
        return "407", "code不能为空", reply
    reply["qiHu_data"] = {"status": "ok", "qihu_user_id": reply["mid"], "data": {
        "access_token": "AT-" + md5(code)[:16], "expires_in": 3600, "scope": "basic",
        "refresh_token": "RT-" + md5(code + "r")[:16]}}
    return "000", "成功", reply

ROUTES = {
    "gameUser/login.json": login, "gameUser/register.json": register, "gameUser/logout.json": logout,
    "gameUser/checkUserMobile.do": check_user_mobile, "gameUser/updatePassword.do": update_password,
    "gameUser/fetchServerId.json": fetch_server_id, "gameUser/tokenInfo.json": token_info,
    "message/forgetPswSend.do": lambda b, h, s: send_sms(b, s, False),
    "message/bindMobileSend.do": lambda b, h, s: send_sms(b, s, True),
    "message/checkMobileSend.do": check_mobile_send, "message/bindMobile.json": bind_mobile,
    "gift/getGiftList.do": gift_list, "gift/getMyGift.json": my_gifts, "gift/getGiftCode.json": gift_code,
    "cpGame/getGameList.do": game_list, "ad/check.json": ad_check, "version/check.action": version_check,
}

def route_of(path):
    """'/vellalin2/gameUser/login.json' and '/vellalin/gameUser/login.json' both give 'gameUser/login.json'."""
    m = re.match(r"^/?vellalin\d*/(.+)$", path)
    return m.group(1) if m else path.lstrip("/")

def payment_page(query):
    q = {k: v[0] for k, v in parse_qs(query).items()}
    result = "pay_success" if STATE["paid"] else "pay_fail"
    return ("<!DOCTYPE html><html><head><meta charset='utf-8'><title>支付</title></head><body>"
            "<p>订单 uid=%s paymoney=%s</p><p><a id='pay' href='mgpayment://success?%s'>完成支付</a></p>"
            "<p><a id='back' href='mgpayment://success?back'>返回游戏</a></p></body></html>"
            % (html.escape(q.get("uid", "")), html.escape(q.get("paymoney", "")), result))

class Handler(BaseHTTPRequestHandler):
    protocol_version = "HTTP/1.1"  # so the client's "Expect: 100-continue" is answered at once

    def log_message(self, fmt, *args):
        log(fmt % args)

    def send(self, status, data, ctype="application/json; charset=utf-8", headers=()):
        if isinstance(data, str):
            data = data.encode("utf-8")
        self.send_response(status)
        self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(len(data)))
        for k, v in headers:
            self.send_header(k, v)
        self.send_header("Connection", "close")
        self.end_headers()
        if self.command != "HEAD":
            self.wfile.write(data)

    def read_body(self):
        if "chunked" in self.headers.get("Transfer-Encoding", "").lower():
            data = b""
            while True:
                size = int(self.rfile.readline().split(b";")[0].strip() or b"0", 16)
                if size == 0:
                    while self.rfile.readline() not in (b"\r\n", b"\n", b""):
                        pass
                    return data
                data += self.rfile.read(size)
                self.rfile.readline()
        return self.rfile.read(int(self.headers.get("Content-Length") or 0))

    def do_GET(self):
        url = urlsplit(self.path)
        path, host = url.path, self.headers.get("Host", "").split(":")[0]
        if host == "bbs.example" and path in ("", "/"):
            self.send(200, "<!DOCTYPE html><html><head><meta charset='utf-8'><title>论坛</title></head>"
                           "<body><h1>示例乐园论坛</h1><p>欢迎光临。</p></body></html>", "text/html; charset=utf-8")
        elif re.fullmatch(r"/files/[\w.-]+\.apk", path):
            self.send(200, APK, "application/vnd.android.package-archive")
        elif re.fullmatch(r"/icons/[\w.-]+\.png", path):
            self.send(200, PNG, "image/png")
        elif path in ("/payment.jsp", "/vellalin/payment.jsp"):
            with LOCK:
                page = payment_page(url.query)
            self.send(200, page, "text/html; charset=utf-8")
        elif path == "/stub/serverid":  # the last server id the game sent
            self.send(200, json.dumps(STATE.get("server_id")))
        elif path == "/stub/sms":
            mobile = parse_qs(url.query).get("mobile", [""])[0]
            with LOCK:
                code = STATE["sms"].get(mobile)
            self.send(200 if code else 404, code or "no code sent to %s" % mobile, "text/plain; charset=utf-8")
        else:
            self.send(404, json.dumps({"error": "not found", "path": path}))

    do_HEAD = do_GET

    def do_POST(self):
        global STATE
        path = urlsplit(self.path).path
        try:
            req = json.loads(self.read_body().decode("utf-8") or "{}")
        except ValueError:
            req = {}
        req = req if isinstance(req, dict) else {}
        cookie = SimpleCookie(self.headers.get("Cookie", ""))
        sid, headers = (cookie["JSESSIONID"].value if "JSESSIONID" in cookie else None), []
        if not sid:  # every POST gets a session
            sid = uuid.uuid4().hex.upper()
            headers.append(("Set-Cookie", "JSESSIONID=%s; Path=/" % sid))
        with LOCK:
            if path == "/stub/reset":
                STATE = seed()
                log("state reset")
                return self.send(200, '{"ok": true}', headers=headers)
            if path == "/stub/version":
                STATE["version"].update(req)
                return self.send(200, json.dumps(STATE["version"], ensure_ascii=False), headers=headers)
            if path == "/stub/billing":
                STATE["paid"] = bool(req.get("paid"))
                return self.send(200, json.dumps({"paid": STATE["paid"]}), headers=headers)
            if path == "/stub/fail":  # {"path": route, "code": "407", "msg": ..., "body": {...}}: that route fails until reset
                STATE["fail"][route_of(req.get("path", ""))] = (str(req.get("code", "407")), req.get("msg", "系统错误"),
                                                                 req.get("body") or {})
                return self.send(200, '{"ok": true}', headers=headers)
            route = route_of(path)
            handler = ROUTES.get(route) if path.startswith("/vellalin") else None
            if handler is None:
                return self.send(404, json.dumps({"error": "not found", "path": path}), headers=headers)
            head = req.get("head") if isinstance(req.get("head"), dict) else {}
            body = req.get("body") if isinstance(req.get("body"), dict) else {}
            sess = STATE["sessions"].setdefault(sid, {})
            if route in STATE["fail"]:
                code, msg, out = STATE["fail"][route]
            else:
                code, msg, out = handler(body, head, sess)
            reply = {"head": {"game_code": str(head.get("game_code") or "")},
                     "res_info": {"response_code": code, "response_msg": msg}, "body": out}
        log("%s -> %s %s" % (path, code, msg))
        self.send(200, json.dumps(reply, ensure_ascii=False), headers=headers)

class Server(ThreadingHTTPServer):
    allow_reuse_address = True
    daemon_threads = True

def main(argv):
    cmd = argv[argv.index("--") + 1:] if "--" in argv else None
    if cmd == []:
        print("usage: server.py [-- CMD ARGS...]", file=sys.stderr)
        return 2
    server = Server((HOST, PORT), Handler)
    log("listening on http://%s:%d" % (HOST, PORT))
    if cmd is None:
        try:
            server.serve_forever()
        except KeyboardInterrupt:
            pass
        server.server_close()
        return 0
    threading.Thread(target=server.serve_forever, daemon=True).start()
    try:
        rc = subprocess.call(cmd)
    except KeyboardInterrupt:
        rc = 130
    except OSError as e:
        log("cannot run %s: %s" % (cmd, e))
        rc = 127
    server.shutdown()
    server.server_close()
    log("stopped; command exited with %d" % rc)
    return rc

if __name__ == "__main__":
    sys.exit(main(sys.argv[1:]))
