#!/usr/bin/env python3
"""Stand-in for the FaceFlare app's backend (app.network.FaceFlareApi), for local runs and tests.

NOT the real server: it keeps a small real state (accounts per device id, tokens, a credits ledger,
account bindings, creation records, unpaid orders) and serves template data and media from this
folder. It never takes payment and makes no outbound network calls. Python 3 standard library only.

    python3 stubs/server/server.py [--port N] [--data-dir DIR]

Binds 127.0.0.1 only; port 0 (default) picks a free port. The first stdout line is "PORT <n>".
Without --data-dir all state is in memory; with it, state is kept in DIR/state.json.
See README.md here for the endpoints and the test hooks.
"""
import argparse
import base64
import datetime
import gzip
import hashlib
import html
import json
import mimetypes
import os
import re
import threading
import uuid
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

HERE = os.path.dirname(os.path.abspath(__file__))
MEDIA_DIR = os.path.join(HERE, "media")
DATA_DIR = os.path.join(HERE, "data")
START_CREDITS = 20          # granted to every new account (ledger row "new_user")
BIND_BONUS = 10             # granted once per account on its first binding (ledger row "system_add")
MAX_BODY = 1 << 20          # request bodies above 1 MiB are refused
MAX_TOKENS_PER_ACCOUNT = 20
ICON = "/media/icon_credits.png"
OAUTH_TOKEN = re.compile(r"^(google|facebook)-local:([^@\s:]+@[^@\s]+)$")
MEDIA_NAME = re.compile(r"^[A-Za-z0-9_-][A-Za-z0-9._-]*$")
HOST_OK = re.compile(r"^([A-Za-z0-9.-]+|\[[0-9A-Fa-f:.]+\])(:\d{1,5})?$")
TEMPLATE_ORDER = {"order_index", "created_at", "updated_at", "name", "credits_required"}


def now_iso():
    # the app reads "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'" (utils/DateTimeUtils.formatUtcTime)
    return datetime.datetime.now(datetime.timezone.utc).isoformat(timespec="milliseconds").replace("+00:00", "Z")


def load_json(name):
    with open(os.path.join(DATA_DIR, name), encoding="utf-8") as f:
        return json.load(f)


class ApiError(Exception):
    """An answer with a non-zero envelope code. http is the HTTP status (200 for refusals of content)."""

    def __init__(self, code, msg, http=200):
        super().__init__(msg)
        self.code, self.msg, self.http = code, msg, http


class State:
    """All mutable server state, guarded by one lock; optionally saved to <data-dir>/state.json."""

    def __init__(self, data_dir):
        self.lock = threading.RLock()
        self.path = os.path.join(data_dir, "state.json") if data_dir else None
        self.s = {"next_id": 1, "next_row": 1, "accounts": {}, "devices": {}, "tokens": {}, "orders": {}}
        if self.path and os.path.exists(self.path):
            with open(self.path, encoding="utf-8") as f:
                self.s.update(json.load(f))

    def save(self):
        if self.path:
            tmp = self.path + ".tmp"
            with open(tmp, "w", encoding="utf-8") as f:
                json.dump(self.s, f)
            os.replace(tmp, self.path)

    def account_for_token(self, token):
        uid = self.s["tokens"].get(token)
        return self.s["accounts"].get(uid) if uid else None

    def new_token(self, acc):
        token = "ff-local-" + uuid.uuid4().hex
        acc["tokens"].append(token)
        self.s["tokens"][token] = acc["uuid"]
        while len(acc["tokens"]) > MAX_TOKENS_PER_ACCOUNT:
            self.s["tokens"].pop(acc["tokens"].pop(0), None)
        return token

    def ledger(self, acc, credits, trans_type, desc, record_type=None, order_no=None):
        row_id = self.s["next_row"]
        self.s["next_row"] += 1
        acc["credits"] += credits
        acc["history"].append({
            "id": row_id, "trans_no": "T%08d" % row_id, "created_at": now_iso(), "user_uuid": acc["uuid"],
            "trans_type": trans_type, "credits": credits, "order_no": order_no, "task_id": None,
            "expired_at": None, "record_type": record_type, "desc": desc, "icon": ICON})

    def sign_in(self, device_id, device_name):
        uid = self.s["devices"].get(device_id)
        acc = self.s["accounts"].get(uid) if uid else None
        if acc is None:
            acc = {"id": self.s["next_id"], "uuid": str(uuid.uuid4()), "device_id": device_id,
                   "device_name": device_name, "created_at": now_iso(), "credits": 0, "bonus_awarded": False,
                   "bindings": [], "history": [], "creations": [], "tokens": []}
            self.s["next_id"] += 1
            self.s["accounts"][acc["uuid"]] = acc
            self.s["devices"][device_id] = acc["uuid"]
            self.ledger(acc, START_CREDITS, "new_user", "New user bonus")
        return acc, self.new_token(acc)


def user_json(acc):
    b = acc["bindings"][0] if acc["bindings"] else {}
    return {"id": acc["id"], "uuid": acc["uuid"], "email": b.get("email"), "username": None,
            "nickname": b.get("nickname") or "Guest %d" % acc["id"], "isSubscribed": False, "credits": acc["credits"]}


def credits_json(acc):
    return {"left_credits": acc["credits"], "is_recharged": False, "is_pro": False}


def account_status(acc):
    dev = acc["device_id"]
    if dev.startswith("blocked-region-"):
        return {"status": "blocked", "reason": "region"}
    if dev.startswith("blocked-"):
        return {"status": "blocked", "reason": "account"}
    return {"status": "active", "reason": None}


def int_param(q, name, default, lo, hi):
    raw = q.get(name)
    if raw is None or raw == "":
        return default
    try:
        v = int(raw)
    except ValueError:
        raise ApiError(400, "%s must be an integer" % name)
    if not lo <= v <= hi:
        raise ApiError(400, "%s must be between %d and %d" % (name, lo, hi))
    return v


def bool_param(q, name):
    raw = q.get(name)
    if raw is None or raw == "":
        return None
    if raw.lower() in ("true", "1"):
        return True
    if raw.lower() in ("false", "0"):
        return False
    raise ApiError(400, "%s must be true or false" % name)


def need_str(body, name, optional=False):
    v = body.get(name)
    if v is None and optional:
        return None
    if not isinstance(v, str) or not v.strip():
        raise ApiError(400, "%s is required" % name)
    return v.strip()


# ---------------------------------------------------------------- endpoint handlers
# Each takes (ctx) and returns the envelope's data. ctx.acc is the signed-in account where auth is on.

def signin_anonymous(ctx):
    device_id = need_str(ctx.body, "deviceId")
    acc, token = ctx.st.sign_in(device_id, ctx.body.get("deviceName"))
    return {"token": token, "user": user_json(acc)}


def user_status(ctx):
    return account_status(ctx.acc)


def remote_config(ctx):
    entries = {k: {"data": v} for k, v in ctx.cfg["remote_config"].items()}
    kind = ctx.q.get("type")
    if kind:
        entries = {kind: entries[kind]} if kind in entries else {}
    return {"success": True, "configs": entries}


def binding_status(ctx):
    return {"bindings": ctx.acc["bindings"], "bonus_awarded": ctx.acc["bonus_awarded"]}


def oauth_login(ctx):
    st, acc, body = ctx.st, ctx.acc, ctx.body
    provider = need_str(body, "provider").lower()
    if provider not in ("google", "facebook"):
        raise ApiError(400, "unsupported provider")
    token = (body.get("idToken") or body.get("accessToken") or "")
    m = OAUTH_TOKEN.match(token.strip()) if isinstance(token, str) else None
    if not m or m.group(1) != provider:
        raise ApiError(401, "invalid %s token (stand-in expects '%s-local:<email>')" % (provider, provider))
    email = m.group(2).lower()
    for other in st.s["accounts"].values():     # already bound elsewhere: sign in to that account
        hit = next((b for b in other["bindings"] if b["provider"] == provider and b["email"] == email), None)
        if hit and other is not acc:
            return {"binding": hit, "bonus": {"awarded": False, "credits": 0}, "token": st.new_token(other),
                    "user": user_json(other), "login_type": "login"}
        if hit:
            return {"binding": hit, "bonus": {"awarded": False, "credits": 0}, "token": ctx.token,
                    "user": user_json(acc), "login_type": "bind"}
    if any(b["provider"] == provider for b in acc["bindings"]):
        raise ApiError(409, "this account already has a %s binding with another email" % provider)
    binding = {"provider": provider, "email": email, "nickname": email.split("@")[0],
               "avatar_url": "/media/astronaut_mono.jpg", "status": "active", "created_at": now_iso()}
    acc["bindings"].append(binding)
    bonus = {"awarded": False, "credits": 0}
    if not acc["bonus_awarded"]:
        acc["bonus_awarded"] = True
        st.ledger(acc, BIND_BONUS, "system_add", "Account binding bonus (%s)" % provider)
        bonus = {"awarded": True, "credits": BIND_BONUS}
    return {"binding": binding, "bonus": bonus, "token": ctx.token, "user": user_json(acc), "login_type": "bind"}


def unbind_account(ctx):
    provider = need_str(ctx.body, "provider").lower()
    before = len(ctx.acc["bindings"])
    ctx.acc["bindings"] = [b for b in ctx.acc["bindings"] if b["provider"] != provider]
    if len(ctx.acc["bindings"]) == before:
        raise ApiError(404, "no %s binding on this account" % provider)
    return {"provider": provider, "unbound": True}


def credits_check(ctx):
    return credits_json(ctx.acc)


def credits_consume(ctx):
    body, acc = ctx.body, ctx.acc
    amount = body.get("credits")
    if not isinstance(amount, int) or isinstance(amount, bool) or amount < 0:
        raise ApiError(400, "credits must be a non-negative integer")
    trans_type = need_str(body, "trans_type")
    record_type = body.get("record_type") if isinstance(body.get("record_type"), str) else None
    if amount > acc["credits"]:
        raise ApiError(402, "insufficient credits")
    if amount:
        ctx.st.ledger(acc, -amount, trans_type, trans_type.replace("_", " ").capitalize(), record_type)
    return credits_json(acc)


def credits_history(ctx):
    page = int_param(ctx.q, "page", 1, 1, 1_000_000)
    limit = int_param(ctx.q, "limit", 20, 1, 100)
    rows = sorted(ctx.acc["history"], key=lambda r: r["id"], reverse=True)
    start = (page - 1) * limit
    return {"credits": rows[start:start + limit], "pagination": {"page": page, "limit": limit, "total": len(rows)}}


def creation_add(ctx):
    rec = {"id": len(ctx.acc["creations"]) + 1, "record_type": need_str(ctx.body, "record_type"),
           "template_uuid": need_str(ctx.body, "template_uuid", optional=True), "created_at": now_iso()}
    ctx.acc["creations"].append(rec)
    return rec


def creation_list(ctx):
    return ctx.acc["creations"]


def products(key):
    return lambda ctx: ctx.cfg[key]


def checkout(kind, key):
    def handler(ctx):
        slug = need_str(ctx.body, "product_slug")
        if not any(p["slug"] == slug for p in ctx.cfg[key]):
            raise ApiError(404, "unknown product_slug")
        order_no = "%s%s%s" % ("SUB" if kind == "subscription" else "ORD",
                               datetime.datetime.now(datetime.timezone.utc).strftime("%Y%m%d%H%M%S"),
                               uuid.uuid4().hex[:6].upper())
        ctx.st.s["orders"][order_no] = {"kind": kind, "user_uuid": ctx.acc["uuid"], "product_slug": slug,
                                        "success_url": ctx.body.get("success_url"), "status": "pending",
                                        "created_at": now_iso()}
        return {"order_no": order_no, "checkout_url": "/checkout/" + order_no}
    return handler


def order_sync(kind):
    def handler(ctx):
        order_no = need_str(ctx.body, "order_id")
        order = ctx.st.s["orders"].get(order_no)
        if not order or order["kind"] != kind or order["user_uuid"] != ctx.acc["uuid"]:
            raise ApiError(404, "order not found")
        done = "already_active" if kind == "subscription" else "already_paid"
        return {"order_no": order_no, "status": "pending", done: False, "credited": False, "fulfilled": False}
    return handler


def reconcile(ctx):
    return {"checked": 0, "fulfilled": 0}


def subscription_status(ctx):
    return {"user_uuid": ctx.acc["uuid"], "status": "inactive", "subscription": None}


def google_play_verify(ctx):
    return {"verified": False, "orderId": None, "purchaseTime": None, "purchaseState": None,
            "consumptionState": None, "developerPayload": None,
            "message": "Google Play purchases cannot be verified by the local stand-in server"}


def app_update(ctx):
    u = ctx.cfg["app_update"]
    try:
        client = int(ctx.headers.get("versionCode") or 2)
    except ValueError:
        client = 2
    if u["version_code"] <= client:
        return {"has_update": False, "force_update": False, "release_notes": []}
    apk = os.path.join(MEDIA_DIR, u["apk_file"])
    with open(apk, "rb") as f:
        sha = hashlib.sha256(f.read()).hexdigest()
    return {"has_update": True, "force_update": u["force_update"], "version_name": u["version_name"],
            "version_code": u["version_code"], "apk_url": "/media/" + u["apk_file"], "apk_size": os.path.getsize(apk),
            "apk_sha256": sha, "title": u["title"], "message": u["message"], "release_notes": u["release_notes"],
            "primary_button": u["primary_button"], "secondary_button": u["secondary_button"]}


def template_categories(ctx):
    active = bool_param(ctx.q, "is_active")
    limit = int_param(ctx.q, "limit", 50, 1, 100)
    offset = int_param(ctx.q, "offset", 0, 0, 1_000_000)
    cats = [c for c in ctx.tpl["categories"] if active is None or c["is_active"] == active]
    cats.sort(key=lambda c: c["order_index"])
    return cats[offset:offset + limit]


def templates(ctx):
    q = ctx.q
    active = bool_param(q, "is_active")
    limit = int_param(q, "limit", 20, 1, 100)
    offset = int_param(q, "offset", 0, 0, 1_000_000)
    order_by = q.get("order_by") or "order_index"
    field = order_by.lstrip("-")
    if field not in TEMPLATE_ORDER:
        raise ApiError(400, "order_by must be one of %s (prefix '-' for descending)" % sorted(TEMPLATE_ORDER))
    cats = {c["uuid"]: c for c in ctx.tpl["categories"]}
    creators = {c["uuid"]: c for c in ctx.tpl["creators"]}
    out = [t for t in ctx.tpl["templates"]
           if (active is None or t["is_active"] == active)
           and all(not q.get(k) or t[k] == q[k] for k in ("category_uuid", "template_type", "pricing_type"))]
    out.sort(key=lambda t: (t[field], t["uuid"]), reverse=order_by.startswith("-"))
    return [dict(t, category=cats.get(t["category_uuid"]), creator=creators.get(t["creator_uuid"]))
            for t in out[offset:offset + limit]]


# (method, path) -> (handler, needs auth, changes state)
ROUTES = {
    ("POST", "/api/v1/auth/signin/anonymous"): (signin_anonymous, False, True),
    ("GET", "/api/v1/user/status"): (user_status, True, False),
    ("GET", "/api/v1/remote-config"): (remote_config, False, False),
    ("GET", "/api/v1/auth/bindaccount"): (binding_status, True, False),
    ("POST", "/api/v1/auth/oauth-login"): (oauth_login, True, True),
    ("POST", "/api/v1/auth/unbindaccount"): (unbind_account, True, True),
    ("GET", "/api/v1/credits/check"): (credits_check, True, False),
    ("POST", "/api/v1/credits/consume"): (credits_consume, True, True),
    ("GET", "/api/v1/credits/history"): (credits_history, True, False),
    ("POST", "/api/v1/creations"): (creation_add, True, True),
    ("GET", "/api/v1/creations"): (creation_list, True, False),      # stand-in only, for tests
    ("GET", "/api/v1/payments/products"): (products("credit_products"), False, False),
    ("POST", "/api/v1/payments/checkout"): (checkout("payment", "credit_products"), True, True),
    ("POST", "/api/v1/payments/sync"): (order_sync("payment"), True, False),
    ("POST", "/api/v1/payments/reconcile"): (reconcile, True, False),
    ("GET", "/api/v1/subscriptions/products"): (products("subscription_products"), False, False),
    ("POST", "/api/v1/subscriptions/checkout"): (checkout("subscription", "subscription_products"), True, True),
    ("POST", "/api/v1/subscriptions/sync"): (order_sync("subscription"), True, False),
    ("POST", "/api/v1/subscriptions/reconcile"): (reconcile, True, False),
    ("GET", "/api/v1/subscription/status"): (subscription_status, True, False),
    ("POST", "/api/v1/google-play/verify"): (google_play_verify, True, False),
    ("GET", "/api/v1/app-update/check"): (app_update, False, False),
    ("GET", "/api/v1/templates/categories"): (template_categories, False, False),
    ("GET", "/api/v1/templates"): (templates, False, False),
}
PATHS = {p for _, p in ROUTES}


class Ctx:
    pass


class Handler(BaseHTTPRequestHandler):
    server_version = "FaceFlareStandIn/1.0"
    protocol_version = "HTTP/1.1"

    def base_url(self):
        host = self.headers.get("Host", "")
        if not HOST_OK.match(host):
            host = "127.0.0.1:%d" % self.server.server_address[1]
        return "http://" + host

    def absolute(self, obj):
        """Rewrites every server-relative media/checkout path in obj into an absolute URL."""
        if isinstance(obj, dict):
            return {k: self.absolute(v) for k, v in obj.items()}
        if isinstance(obj, list):
            return [self.absolute(v) for v in obj]
        if isinstance(obj, str) and obj.startswith(("/media/", "/checkout/")):
            return self.base_url() + obj
        return obj

    def send(self, status, body, ctype, head_only=False, extra=()):
        self.send_response(status)
        self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(len(body)))
        for k, v in extra:
            self.send_header(k, v)
        self.end_headers()
        if not head_only:
            self.wfile.write(body)

    def envelope(self, http, code, msg, data):
        body = json.dumps({"code": code, "msg": msg, "data": self.absolute(data)}).encode()
        self.send(http, body, "application/json; charset=utf-8")

    def do_GET(self):
        self.dispatch("GET")

    def do_POST(self):
        self.dispatch("POST")

    def do_HEAD(self):
        self.dispatch("HEAD")

    def do_PUT(self):
        self.dispatch("PUT")

    def do_DELETE(self):
        self.dispatch("DELETE")

    def dispatch(self, method):
        url = urlsplit(self.path)
        path = "/" + "/".join(p for p in url.path.split("/") if p)   # "/a/b", "a/b", "//a/b/" are one URL
        try:
            if path.startswith("/mixpanel/"):
                return self.mixpanel(method, path[len("/mixpanel/"):])
            body = self.read_body()
            if path.startswith("/media/") and method in ("GET", "HEAD"):
                return self.serve_media(path[len("/media/"):], method == "HEAD")
            if path.startswith("/checkout/") and method == "GET":
                return self.serve_checkout(path[len("/checkout/"):])
            route = ROUTES.get((method, path))
            if route is None:
                if path in PATHS:
                    raise ApiError(405, "method not allowed", http=405)
                raise ApiError(404, "not found: " + path, http=404)
            self.call(route, body, url.query)
        except ApiError as e:
            self.envelope(e.http, e.code, e.msg, None)

    def read_body(self):
        try:
            n = int(self.headers.get("Content-Length") or 0)
        except ValueError:
            self.close_connection = True
            raise ApiError(400, "bad Content-Length", http=400)
        if n > MAX_BODY:
            self.close_connection = True
            raise ApiError(413, "request body too large", http=413)
        raw = self.rfile.read(n) if n > 0 else b""
        if not raw.strip():
            return {}
        try:
            body = json.loads(raw)
        except (ValueError, UnicodeDecodeError):
            raise ApiError(400, "body is not valid JSON", http=400)
        if not isinstance(body, dict):
            raise ApiError(400, "body must be a JSON object", http=400)
        return body

    def call(self, route, body, query):
        fn, auth, mutates = route
        srv = self.server
        ctx = Ctx()
        ctx.st, ctx.cfg, ctx.tpl, ctx.headers, ctx.body = srv.state, srv.cfg, srv.tpl, self.headers, body
        ctx.q = {k: v[-1] for k, v in parse_qs(query, keep_blank_values=True).items()}
        with srv.state.lock:
            if auth:
                m = re.match(r"^Bearer\s+(\S+)$", self.headers.get("Authorization", "").strip())
                ctx.token = m.group(1) if m else None
                ctx.acc = srv.state.account_for_token(ctx.token) if ctx.token else None
                if ctx.acc is None:
                    raise ApiError(401, "unauthorized: missing or unknown bearer token", http=401)
            data = fn(ctx)
            if mutates:
                srv.state.save()
            data = json.loads(json.dumps(data))      # detach from the live state before leaving the lock
        self.envelope(200, 0, "ok", data)

    def mixpanel(self, method, endpoint):
        """Mixpanel's ingestion (the app's Mixpanel library points here when told to): POST track/engage/groups
        with a form field data = JSON array of events or updates, checked and answered "1" (nothing is stored)."""
        if method != "POST" or endpoint not in ("track", "engage", "groups"):
            raise ApiError(404, "not found: /mixpanel/" + endpoint, http=404)
        raw = self.rfile.read(min(int(self.headers.get("Content-Length") or 0), MAX_BODY))
        if self.headers.get("Content-Encoding", "").lower() == "gzip":
            raw = gzip.decompress(raw)
        data = parse_qs(raw.decode("utf-8", "replace")).get("data", [""])[-1]
        try:
            items = json.loads(data) if data.lstrip().startswith("[") else json.loads(base64.b64decode(data + "==="))
        except ValueError:
            items = None
        if not isinstance(items, list):
            raise ApiError(400, "data is not a JSON array", http=400)
        self.send(200, b"1", "text/plain")

    def serve_media(self, name, head_only):
        fpath = os.path.join(MEDIA_DIR, name)
        if not MEDIA_NAME.match(name) or not os.path.isfile(fpath):
            raise ApiError(404, "no such media file", http=404)
        with open(fpath, "rb") as f:
            data = f.read()
        ctype = "application/vnd.android.package-archive" if name.endswith(".apk") else \
            (mimetypes.guess_type(name)[0] or "application/octet-stream")
        extra = [("Accept-Ranges", "bytes")]
        m = re.match(r"^bytes=(\d*)-(\d*)$", self.headers.get("Range", "").strip())
        if m and (m.group(1) or m.group(2)) and data:
            size = len(data)
            if m.group(1):
                start, end = int(m.group(1)), int(m.group(2) or size - 1)
            else:
                start, end = max(0, size - int(m.group(2))), size - 1
            end = min(end, size - 1)
            if start > end:
                return self.send(416, b"", ctype, head_only, [("Content-Range", "bytes */%d" % size)])
            extra.append(("Content-Range", "bytes %d-%d/%d" % (start, end, size)))
            return self.send(206, data[start:end + 1], ctype, head_only, extra)
        self.send(200, data, ctype, head_only, extra)

    def serve_checkout(self, order_no):
        order = self.server.state.s["orders"].get(order_no)
        if order is None:
            raise ApiError(404, "order not found", http=404)
        back = ""
        url = order.get("success_url") or ""
        if re.match(r"^beauto://[A-Za-z0-9/_-]*$", url):
            back = '<p><a href="%s?order_id=%s">Return to the app (the order stays unpaid)</a></p>' % (
                html.escape(url), html.escape(order_no))
        page = ("<!doctype html><html><head><meta charset='utf-8'><title>Checkout (stand-in)</title></head><body>"
                "<h1>No payment can be taken here</h1><p>This is the local stand-in server for the FaceFlare app, "
                "not the real backend. It never takes payment; order <b>%s</b> (%s) stays unpaid.</p>%s</body></html>"
                % (html.escape(order_no), html.escape(order["product_slug"]), back))
        self.send(200, page.encode(), "text/html; charset=utf-8")


def main():
    ap = argparse.ArgumentParser(description="Local stand-in for the FaceFlare backend (not the real server).")
    ap.add_argument("--port", type=int, default=0, help="port on 127.0.0.1 (0 = pick a free one)")
    ap.add_argument("--data-dir", default=None, help="keep state in DIR/state.json (default: memory only)")
    args = ap.parse_args()
    if args.data_dir:
        os.makedirs(args.data_dir, exist_ok=True)
    ThreadingHTTPServer.request_queue_size = 64
    srv = ThreadingHTTPServer(("127.0.0.1", args.port), Handler)
    srv.daemon_threads = True
    srv.state = State(args.data_dir)
    srv.cfg = load_json("config.json")
    srv.tpl = load_json("templates.json")
    print("PORT %d" % srv.server_address[1], flush=True)
    try:
        srv.serve_forever()
    except KeyboardInterrupt:
        pass


if __name__ == "__main__":
    main()
