"""Stand-in for the board's server (the forum's api.php) for the app's tests and start command;
not the real server.

Usage: python3 board.py --port N [--data PATH]   (PATH defaults to board.json beside this file)

Serves on 127.0.0.1:
  /api.php?api_m=<method>  the API methods of METHODS below, as the app and this server share them
  /image.php?u=<userid>    member avatars: the uploaded bytes, else a generated solid-colour PNG
  /_state                  the whole state as JSON, for tests
  /_reset                  back to the seed data, for tests
Every answer is computed from the state, which starts as the seed data and lives in memory only.
"""
import argparse
import hashlib
import json
import os
import re
import secrets
import struct
import threading
import time
import zlib
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

PER_PAGE = 20
ATTACHMENT_EXTENSIONS = {"jpg", "jpeg", "png", "gif", "txt", "pdf"}
JSON_TYPE = "application/json; charset=utf-8"

S = {}        # the state: the seed data plus sessions, pms, pending attachments, image request counts
AVATARS = {}  # userid -> uploaded avatar bytes (kept out of S so that S stays plain JSON)
LOCK = threading.Lock()


def load(path):
    S.clear()
    AVATARS.clear()
    with open(path, encoding="utf-8") as f:
        S.update(json.load(f))
    S.update(sessions={}, pms=[], pending_attachments={}, image_requests={})
    for member in S["members"].values():
        member["avatarversion"] = 0


# ---- small helpers ----

def md5(text):
    return hashlib.md5(text.encode("utf-8")).hexdigest()


def err(code):
    return {"response": {"errormessage": [code]}}


def num(text, default):
    try:
        return int(text)
    except (TypeError, ValueError):
        return default


def arg(r, name, default=""):
    return r["params"].get(name, [default])[0]


def one_or_list(items):
    """The protocol writes a list of exactly one entry as that entry alone."""
    return items[0] if len(items) == 1 else items


def preview(html):
    return re.sub(r"<[^>]*>", "", html).strip()[:100]


def words(html):
    return set(re.findall(r"\w+", re.sub(r"<[^>]*>", " ", html).lower()))


def extension(filename):
    return filename.rpartition(".")[2].lower() if "." in filename else ""


def username(uid):
    return S["members"][uid]["username"]


def avatar_url(uid):
    return "image.php?u=%s&dateline=%d" % (uid, S["members"][uid]["avatarversion"])


def posthash(uid, poststarttime):
    return md5(uid + poststarttime + S["secret"])


def paged(items, pagenumber, per_page=PER_PAGE):
    pages = max(1, -(-len(items) // per_page))
    page = min(max(num(pagenumber, 1), 1), pages)
    return items[(page - 1) * per_page:page * per_page], page, pages


def forum_lock(forumid, r):
    """The error code when the forum has a password and the request lacks the right forumpwdmd5."""
    password = S["forums"][forumid]["password"]
    given = arg(r, "forumpwdmd5").lower()
    if not password or given == md5(r["me"] + password):
        return None
    return "forumpasswordincorrect" if given else "forumpasswordmissing"


def find_post(postid):
    return next(((tid, post) for tid, t in S["threads"].items() for post in t["posts"]
                 if post["postid"] == postid), (None, None))


def find_article(n):
    return next((a for a in S["articles"] if n in (a["contentid"], a["nodeid"])), None)


def prefix_titles(forum):
    return {o["value"]: o["title"] for entry in forum["prefixes"] for o in entry.get("options", [entry])}


def prefix_options(forum):
    def options(opts):
        return one_or_list([{"optionvalue": o["value"], "optiontitle": o["title"], "optionselected": ""}
                            for o in opts])
    if "group" in forum["prefixes"][0]:
        # Groups always come as a list: the app reads a bare object as one plain option.
        return [{"optgroup_label": g["group"], "optgroup_options": options(g["options"])}
                for g in forum["prefixes"]]
    return options(forum["prefixes"])


def thread_view(tid, me):
    """THREAD of the protocol, as the member `me` ("0" for a guest) sees it."""
    t = S["threads"][tid]
    first, last = t["posts"][0], t["posts"][-1]
    forum = S["forums"][t["forumid"]]
    options = S["options"]
    replycount = len(t["posts"]) - 1
    view = {"threadid": tid, "threadtitle": t["title"]}
    if t["prefix"]:
        view["prefix_rich"] = "<b>%s</b>" % prefix_titles(forum)[t["prefix"]]
    lastvisit = S["members"][me]["lastvisit"] if me != "0" else None
    view.update(
        postusername=username(first["userid"]), postuserid=first["userid"], avatarurl=avatar_url(first["userid"]),
        forumid=t["forumid"], forumtitle=forum["title"], replycount=replycount, views=t["views"],
        sticky=t["sticky"], open=t["open"], visible=t["visible"],
        new=int(lastvisit is not None and any(p["dateline"] > lastvisit for p in t["posts"])),
        hot=int(replycount >= options["hotreplies"] or t["views"] >= options["hotviews"]),
        replied=int(any(p["userid"] == me for p in t["posts"])),
        preview=preview(first["message"]), dateline=first["dateline"], lastpostdate=last["dateline"])
    return view


def newest_last_post_first(tids):
    return sorted(tids, key=lambda tid: -S["threads"][tid]["posts"][-1]["dateline"])


def post_form(forumid, me, with_prefixes):
    """The reply of newthread_newthread and its kin for one forum."""
    forum, options = S["forums"][forumid], S["options"]
    now = str(int(time.time()))
    limits = {"titlemaxchars": options["titlemaxchars"], "postminchars": options["postminchars"]}
    response = {"poststarttime": now, "posthash": posthash(me, now),
                "foruminfo": {"forumid": forumid, "title": forum["title"], "prefixrequired": forum["prefixrequired"]}}
    if with_prefixes and forum["prefixes"]:
        response["prefix_options"] = prefix_options(forum)
    return {"response": response, "show": {"tag_option": forum["tags"]}, "vboptions": dict(limits)}


def pm_error(text):
    return {"response": {"HTML": {"postpreview": {"errorlist": [{"errormessage": [text]}]}}}}


def article_attachments(a):
    return [{"attachmentid": x["attachmentid"], "filename": x["filename"]} for x in a["attachments"]]


def activity_items():
    """(type, userid, title, preview, dateline, views) of everything the activity stream shows."""
    for t in S["threads"].values():
        first = t["posts"][0]
        yield "forum", first["userid"], t["title"], preview(first["message"]), first["dateline"], t["views"]
    for a in S["articles"]:
        yield "cms", a["userid"], a["title"], preview(a["pagetext"]), a["publishdate"], a["views"]
    for b in S["blogs"]:
        yield "blog", b["userid"], b["title"], preview(b["text"]), b["dateline"], b["views"]
    for album in S["albums"]:
        for pic in album["pictures"]:
            yield "photos", album["userid"], pic["caption"], album["title"], pic["dateline"], pic["views"]


def png(color, size=24):
    """A size x size PNG of one colour given as "#rrggbb"."""
    def chunk(tag, data):
        return struct.pack(">I", len(data)) + tag + data + struct.pack(">I", zlib.crc32(tag + data))
    rows = (b"\x00" + bytes.fromhex(color.lstrip("#")) * size) * size
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", size, size, 8, 2, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(rows)) + chunk(b"IEND", b""))


def image_type(data):
    if data.startswith(b"\x89PNG\r\n\x1a\n"):
        return "image/png"
    if data.startswith(b"\xff\xd8\xff"):
        return "image/jpeg"
    return "application/octet-stream"


def parse_multipart(body, content_type):
    """Form fields (name -> list of values) and files ({name, filename, data}) of a multipart body."""
    boundary = re.search(r'boundary="?([^";]+)"?', content_type).group(1).encode()
    fields, files = {}, []
    for part in body.split(b"--" + boundary)[1:-1]:
        head, _, data = part.removeprefix(b"\r\n").partition(b"\r\n\r\n")
        data = data.removesuffix(b"\r\n")
        disposition = re.search(r"(?im)^content-disposition:(.*)$", head.decode("utf-8", "replace"))
        params = dict(re.findall(r'(\w+)="([^"]*)"', disposition.group(1) if disposition else ""))
        if "filename" in params:
            files.append({"name": params.get("name", ""), "filename": params["filename"], "data": data})
        else:
            fields.setdefault(params.get("name", ""), []).append(data.decode("utf-8", "replace"))
    return fields, files


# ---- the API methods: each takes the request r = {params, files, token, me, n} and returns the reply ----

def api_init(r):
    token = secrets.token_hex(16)
    S["sessions"][token] = "0"
    return {"apiaccesstoken": token, "bbtitle": S["bbtitle"], "userid": "0"}


def login_login(r):
    if r["token"] not in S["sessions"]:
        return err("invalid_accesstoken")
    name, password = arg(r, "vb_login_username").lower(), arg(r, "vb_login_md5password").lower()
    uid = next((uid for uid, m in S["members"].items()
                if m["username"].lower() == name and md5(m["password"]) == password), None)
    if uid is None:
        return err("badlogin")
    S["sessions"][r["token"]] = uid
    return {"response": {"errormessage": ["redirect_login"]}, "session": {"userid": uid}}


def login_logout(r):
    if r["token"] in S["sessions"]:
        S["sessions"][r["token"]] = "0"
    return err("cookieclear")


def activity(r):
    sortby, kind = arg(r, "sortby"), arg(r, "type")
    if sortby not in ("recent", "popular") or kind not in ("all", "forum", "cms", "blog", "photos"):
        return err("invalid_filter")
    items = [i for i in activity_items() if kind in ("all", i[0])]
    items.sort(key=lambda i: -i[4] if sortby == "recent" else (-i[5], -i[4]))
    return {"response": {"activitybits": [
        {"type": kind_, "userid": uid, "username": username(uid), "avatarurl": avatar_url(uid),
         "title": title, "preview": text, "dateline": dateline, "views": views}
        for kind_, uid, title, text, dateline, views in items[:20]]}}


def subscription_viewsubscription(r):
    tids = newest_last_post_first(S["members"][r["me"]]["subscriptions"])
    per_page = num(arg(r, "perpage"), PER_PAGE)
    shown, page, _ = paged(tids, arg(r, "pagenumber"), per_page if per_page > 0 else PER_PAGE)
    return {"response": {"HTML": {"threadbits": [{"thread": thread_view(tid, r["me"])} for tid in shown],
                                  "totalthreads": len(tids), "pagenumber": page}}}


def search_process(r):
    query = re.findall(r"\w+", arg(r, "query").lower())
    if not query:
        return err("searchnoresults")
    wanted = [w for w in query if w not in S["stopwords"]]
    if not wanted:
        return err("words_very_common")
    titleonly = arg(r, "titleonly") == "1"
    hits = []
    for tid, t in S["threads"].items():
        if S["forums"][t["forumid"]]["password"]:
            continue
        found = words(t["title"]).union(*([] if titleonly else [words(p["message"]) for p in t["posts"]]))
        if all(w in found for w in wanted):
            hits.append(tid)
    if not hits:
        return err("searchnoresults")
    return {"response": {"searchbits": [{"thread": thread_view(tid, r["me"])} for tid in newest_last_post_first(hits)]}}


def showthread(r):
    tid = arg(r, "threadid")
    if tid not in S["threads"]:
        return err("invalidid")
    t = S["threads"][tid]
    locked = forum_lock(t["forumid"], r)
    if locked:
        return err(locked)
    t["views"] += 1
    posts, page, pages = paged(t["posts"], arg(r, "pagenumber"))
    return {"response": {"thread": thread_view(tid, r["me"]), "postbits": [
        {"post": {"postid": p["postid"], "userid": p["userid"], "username": username(p["userid"]),
                  "avatarurl": avatar_url(p["userid"]), "dateline": p["dateline"], "message": p["message"]}}
        for p in posts], "pagenumber": page, "totalpages": pages}}


def member(r):
    uid = arg(r, "u")
    if uid not in S["members"]:
        return err("invalidid")
    m = S["members"][uid]
    response = {"prepared": {"userid": uid, "username": m["username"], "usertitle": m["usertitle"],
                             "avatarurl": avatar_url(uid)},
                "showvisitormessages": m["showvisitormessages"], "profilecategories": m["profilecategories"]}
    key, items = None, []
    if arg(r, "tab") == "visitor_messaging" and m["showvisitormessages"]:
        messages = sorted((v for v in S["visitormessages"] if v["to"] == uid), key=lambda v: -v["dateline"])
        key, items = "visitormessages", [
            {"vmid": v["vmid"], "userid": v["from"], "username": username(v["from"]), "avatarurl": avatar_url(v["from"]),
             "message": v["message"], "dateline": v["dateline"]} for v in messages]
    elif arg(r, "tab") == "friends":
        key, items = "friends", [{"userid": f, "username": username(f), "avatarurl": avatar_url(f)}
                                 for f in m["friends"]]
    shown, page, pages = paged(items, arg(r, "pagenumber"))
    if key:
        response[key] = shown
    response.update(pagenumber=page, totalpages=pages)
    return {"response": response}


def album_user(r):
    uid = arg(r, "userid")
    if uid not in S["members"]:
        return err("invalidid")
    return {"response": {"albumbits": [
        {"albumid": a["albumid"], "title": a["title"], "description": a["description"],
         "picturecount": len(a["pictures"]), "userid": uid} for a in S["albums"] if a["userid"] == uid]}}


def private_insertpm(r):
    message = arg(r, "message")
    if not message.strip():
        return {"response": {"HTML": {"postpreview": {"errorlist": {"errors": [
            ["The message is too short. Please enter a message."]]}}}}}
    names = [n.strip() for n in arg(r, "recipients").split(";") if n.strip()]
    by_name = {m["username"].lower(): uid for uid, m in S["members"].items()}
    missing = [n for n in names if n.lower() not in by_name]
    if missing:
        return pm_error("The following users were not found: " + ", ".join(missing))
    if not names:
        return pm_error("Please specify at least one recipient.")
    recipients = list(dict.fromkeys(username(by_name[n.lower()]) for n in names))
    sender, title, now = username(r["me"]), arg(r, "title"), int(time.time())

    def pm(to, folder):
        return {"from": sender, "to": to, "title": title, "message": message, "dateline": now, "folder": folder}
    S["pms"].extend(pm(to, "inbox") for to in recipients)
    if arg(r, "savecopy") == "1":
        S["pms"].append(pm(";".join(recipients), "sent"))
    return err("pm_messagesent")


def profile_updateavatar(r):
    data = next((f["data"] for f in r["files"] if f["name"] == "upload"), b"")
    if not data:
        return err("upload_file_failed")
    AVATARS[r["me"]] = data
    S["members"][r["me"]]["avatarversion"] += 1
    return err("redirect_updatethanks")


def misc_buddylist(r):
    online = set(S["sessions"].values())

    def buddies(is_online):
        return one_or_list([{"buddy": {"userid": f, "username": username(f)}}
                            for f in S["members"][r["me"]]["friends"] if (f in online) == is_online])
    return {"response": {"offlineusers": buddies(False), "onlineusers": buddies(True)}}


def newthread_newthread(r):
    forumid = arg(r, "forumid")
    if forumid not in S["forums"]:
        return err("invalidid")
    locked = forum_lock(forumid, r)
    return err(locked) if locked else post_form(forumid, r["me"], True)


def newreply_newreply(r):
    tid = arg(r, "threadid")
    if tid not in S["threads"]:
        return err("invalidid")
    t = S["threads"][tid]
    locked = forum_lock(t["forumid"], r) or (None if t["open"] else "threadclosed")
    return err(locked) if locked else post_form(t["forumid"], r["me"], False)


def editpost_editpost(r):
    tid, post = find_post(arg(r, "postid"))
    if post is None:
        return err("invalidid")
    t = S["threads"][tid]
    locked = forum_lock(t["forumid"], r) or (None if post["userid"] == r["me"] else "nopermission_loggedin")
    return err(locked) if locked else post_form(t["forumid"], r["me"], post is t["posts"][0])


def cms_content_edit(r):
    a = find_article(r["n"])
    if a is None:
        return err("invalidid")
    now = int(time.time())
    return {"response": {"content": {"content": {
        "contentid": a["contentid"], "nodeid": a["nodeid"], "title": a["title"], "pagetext": a["pagetext"],
        "attachments": article_attachments(a),
        "editor": {"posthash": posthash(r["me"], str(now)), "poststarttime": now}}}}}


def newattachment_manageattach(r):
    if arg(r, "posthash") != posthash(r["me"], arg(r, "poststarttime")):
        return err("invalid_posthash")
    files = [f for f in r["files"] if f["name"] == "attachment[]" and f["filename"] and f["data"]]
    if not files:
        return err("upload_file_failed")
    if any(extension(f["filename"]) not in ATTACHMENT_EXTENSIONS for f in files):
        return err("upload_invalid_file")
    stored = [x for a in S["articles"] for x in a["attachments"]]
    stored += [x for waiting in S["pending_attachments"].values() for x in waiting]
    next_id = max([0] + [int(x["attachmentid"]) for x in stored]) + 1
    added = [{"attachmentid": str(next_id + i), "filename": f["filename"], "size": len(f["data"])}
             for i, f in enumerate(files)]
    S["pending_attachments"].setdefault(arg(r, "posthash"), []).extend(added)
    return {"response": {"attachments": [{"attachmentid": x["attachmentid"], "filename": x["filename"]} for x in added]}}


def cms_content_view(r):
    a = find_article(r["n"])
    if a is None:
        return err("invalidid")
    if arg(r, "posthash") != posthash(r["me"], arg(r, "poststarttime")):
        return err("invalid_posthash")
    if not arg(r, "title").strip():
        return err("notitle")
    a.update(title=arg(r, "title"), pagetext=arg(r, "pagetext", a["pagetext"]),
             categories=[c for c in r["params"].get("categoryids[]", []) if c in S["cmscategories"]],
             publishdate=num(arg(r, "publishdate"), a["publishdate"]),
             allowcomments=num(arg(r, "allowcomments"), a["allowcomments"]),
             published=num(arg(r, "publish"), a["published"]))
    a["attachments"] += S["pending_attachments"].pop(arg(r, "posthash"), [])
    return {"response": {"content": {
        "contentid": a["contentid"], "nodeid": a["nodeid"], "title": a["title"], "pagetext": a["pagetext"],
        "categories": [{"categoryid": c, "title": S["cmscategories"][c]} for c in a["categories"]],
        "publishdate": a["publishdate"], "allowcomments": a["allowcomments"], "published": a["published"],
        "attachments": article_attachments(a)}}}


# method name -> (handler, whether it needs a member's session); cms.content_<N>_* are looked up with N as "N"
METHODS = {
    "api_init": (api_init, False),
    "login_login": (login_login, False),
    "login_logout": (login_logout, False),
    "activity": (activity, False),
    "subscription_viewsubscription": (subscription_viewsubscription, True),
    "search_process": (search_process, False),
    "showthread": (showthread, False),
    "member": (member, False),
    "album_user": (album_user, False),
    "private_insertpm": (private_insertpm, True),
    "profile_updateavatar": (profile_updateavatar, True),
    "misc_buddylist": (misc_buddylist, True),
    "newthread_newthread": (newthread_newthread, True),
    "newreply_newreply": (newreply_newreply, True),
    "editpost_editpost": (editpost_editpost, True),
    "cms.content_N_edit": (cms_content_edit, True),
    "newattachment_manageattach": (newattachment_manageattach, True),
    "cms.content_N_view": (cms_content_view, True),
}


def call_api(params, files):
    method = params.get("api_m", [""])[0]
    cms = re.fullmatch(r"cms\.content_(\d+)_(edit|view)", method)
    handler, needs_member = METHODS.get("cms.content_N_" + cms.group(2) if cms else method, (None, False))
    if handler is None:
        return err("invalid_method")
    token = params.get("api_s", [""])[0]
    r = {"params": params, "files": files, "token": token, "me": S["sessions"].get(token, "0"),
         "n": cms.group(1) if cms else None}
    if needs_member and r["me"] == "0":
        return err("nopermission_loggedout")
    return handler(r)


def call_image(params):
    uid = params.get("u", [""])[0]
    S["image_requests"][uid] = S["image_requests"].get(uid, 0) + 1
    if uid in AVATARS:
        return 200, image_type(AVATARS[uid]), AVATARS[uid]
    if uid not in S["members"] or S["members"][uid].get("avatar") == "broken":
        return 404, "text/plain; charset=utf-8", b"no such image\n"
    return 200, "image/png", png(S["members"][uid]["avatarcolor"])


class Handler(BaseHTTPRequestHandler):
    def log_message(self, *args):
        pass

    def serve(self):
        url = urlsplit(self.path)
        params, files = parse_qs(url.query, keep_blank_values=True), []
        if self.command == "POST":
            body = self.rfile.read(int(self.headers.get("Content-Length") or 0))
            content_type = self.headers.get("Content-Type", "")
            if content_type.startswith("multipart/form-data"):
                fields, files = parse_multipart(body, content_type)
            else:
                fields = parse_qs(body.decode("utf-8", "replace"), keep_blank_values=True)
            for name, values in fields.items():
                params.setdefault(name, []).extend(values)
        page = url.path.rsplit("/", 1)[-1]
        with LOCK:
            if page == "api.php":
                reply = 200, JSON_TYPE, json.dumps(call_api(params, files), ensure_ascii=False).encode("utf-8")
            elif page == "image.php":
                reply = call_image(params)
            elif url.path == "/_state":
                reply = 200, JSON_TYPE, json.dumps(S, ensure_ascii=False, indent=1).encode("utf-8")
            elif url.path == "/_reset":
                load(self.server.data_path)
                reply = 200, JSON_TYPE, b"{}"
            else:
                reply = 404, "text/plain; charset=utf-8", b"not found\n"
        code, content_type, data = reply
        self.send_response(code)
        self.send_header("Content-Type", content_type)
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    do_GET = do_POST = serve


def main():
    parser = argparse.ArgumentParser(description="Stand-in for the board's api.php (not the real server).")
    parser.add_argument("--port", type=int, required=True, help="port on 127.0.0.1; 0 picks a free one")
    parser.add_argument("--data", default=os.path.join(os.path.dirname(os.path.abspath(__file__)), "board.json"),
                        help="seed data (default: board.json beside this script)")
    args = parser.parse_args()
    load(args.data)
    server = ThreadingHTTPServer(("127.0.0.1", args.port), Handler)
    server.data_path = args.data
    print("listening on http://127.0.0.1:%d" % server.server_address[1], flush=True)
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass


if __name__ == "__main__":
    main()
