#!/usr/bin/env python3
"""Writes src/main/res/values/public.xml and ids.xml so that aapt gives every resource defined under
src/main/res the id that the committed R.java names (R.java stays the app's R class)."""
import os, re, sys

root = os.path.join(os.path.dirname(os.path.abspath(__file__)), "..")
res = os.path.join(root, "src/main/res")
rjava = os.path.join(root, "src/main/java/com/norrelin/googlephotostv/R.java")

# aapt v1 always gives attr the type id 0x01, which R.java gives to anim (attr has 0x04 there), so these
# two types can't keep R.java's ids and are left to aapt. Each R.anim id is given instead to an attr
# entry whose value is a reference to that animation, so loading R.anim.x still finds it.
UNPINNED = ("anim", "attr")
anims = {}  # name -> R.java id
ids = {}  # (type, name) -> id
kind = None
for line in open(rjava, encoding="utf-8"):
    m = re.match(r"\s*public static final class (\w+)", line)
    if m:
        kind = m.group(1)
        continue
    m = re.match(r"\s*public static int (\w+) = (0x[0-9a-f]{8});", line)
    if m and kind != "styleable" and kind not in UNPINNED:
        ids[(kind, m.group(1))] = m.group(2)
    elif m and kind == "anim":
        anims[m.group(1)] = m.group(2)

defined = {}  # (type, R name) -> name in XML
for d in sorted(os.listdir(res)):
    path = os.path.join(res, d)
    base = d.split("-")[0]
    for f in sorted(os.listdir(path)):
        name = f.split(".")[0]
        text = open(os.path.join(path, f), encoding="utf-8", errors="replace").read()
        if base != "values":
            defined[(base, name)] = name
            continue
        if f in ("public.xml", "ids.xml"):
            continue
        for tag, n in re.findall(r"<(string|color|dimen|style|attr|integer|bool|array|string-array|integer-array|plurals)\s+[^>]*?name=\"([\w.:]+)\"", text):
            if ":" in n:
                continue
            t = {"string-array": "array", "integer-array": "array"}.get(tag, tag)
            defined[(t, n.replace(".", "_"))] = n

id_names = sorted(n for (t, n) in ids if t == "id")
with open(os.path.join(res, "values/ids.xml"), "w", encoding="utf-8") as out:
    out.write('<?xml version="1.0" encoding="utf-8"?>\n<!-- Written by tools/public_ids.py: every view id R.java names, so each keeps its value, and the R.anim aliases. -->\n<resources>\n')
    for n in id_names:
        out.write('    <item type="id" name="%s"/>\n' % n)
    for n in sorted(a for a in anims if ("anim", a) in defined):
        out.write('    <item type="attr" name="%s" format="reference">@anim/%s</item>\n' % (n, n))
    out.write("</resources>\n")
for n in id_names:
    defined[("id", n)] = n

with open(os.path.join(res, "values/public.xml"), "w", encoding="utf-8") as out:
    out.write('<?xml version="1.0" encoding="utf-8"?>\n<!-- Written by tools/public_ids.py: the ids R.java gives each resource. -->\n<resources>\n')
    for (t, n), v in sorted(ids.items(), key=lambda kv: kv[1]):
        if (t, n) in defined:
            out.write('    <public type="%s" name="%s" id="%s"/>\n' % (t, defined[(t, n)], v))
    for n in sorted(a for a in anims if ("anim", a) in defined):
        out.write('    <public type="attr" name="%s" id="%s"/>\n' % (n, anims[n]))
    out.write("</resources>\n")

if len(sys.argv) > 1:
    # check mode: every resource aapt wrote for the app package has the id R.java gives it
    kind = None
    bad = []
    for line in open(sys.argv[1], encoding="utf-8"):
        m = re.match(r"\s*public static final class (\w+)", line)
        if m:
            kind = m.group(1)
            continue
        m = re.match(r"\s*public static final int (\w+)=(0x[0-9a-f]{8});", line)
        if m and (kind, m.group(1)) in ids and ids[(kind, m.group(1))] != m.group(2):
            bad.append("%s.%s" % (kind, m.group(1)))
    if bad:
        sys.exit("resource ids differ from R.java: " + ", ".join(bad))
