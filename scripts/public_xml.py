#!/usr/bin/env python3
"""Writes src/main/res/values/public.xml: each resource that src/main/res defines, pinned to its id in the
committed R.java, plus one library resource for each type that only the libraries define, so that aapt
keeps R.java's type ids. anim is pinned at resources.py's ANIM_SLOT (moved to 0x01 after aapt).
Run it after adding or removing a resource."""
import os, re, sys
from xml.etree import ElementTree

BASE = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
RES = os.path.join(BASE, "src", "main", "res")
R_JAVA = os.path.join(BASE, "src", "main", "java", "com", "miravo", "cfr", "R.java")
ANIM_SLOT = 0x18
# library-only types: one library resource each keeps the type at R.java's slot
LIBRARY_TYPES = [("animator", "fragment_fade_enter", 0x02), ("attr", "actionBarSize", 0x04),
                 ("integer", "abc_config_activityDefaultDur", 0x0b),
                 ("interpolator", "fast_out_slow_in", 0x0c), ("plurals", "mtrl_badge_content_description", 0x12)]
VALUE_TAGS = {"string-array": "array", "integer-array": "array", "array": "array", "declare-styleable": None,
              "attr": None, "eat-comment": None, "skip": None, "public": None}


def r_ids():
    ids, current = {}, None
    for line in open(R_JAVA):
        m = re.search(r"final class (\w+) \{", line)
        if m:
            current = m.group(1)
            continue
        m = re.search(r"int (\w+) = (-?\d+);", line)
        if m:
            ids[(current, m.group(1))] = int(m.group(2)) & 0xffffffff
    return ids


def defined():
    found = set()
    for folder in sorted(os.listdir(RES)):
        kind = folder.split("-")[0]
        for name in sorted(os.listdir(os.path.join(RES, folder))):
            if kind != "values":
                found.add((kind, name.split(".")[0]))
                continue
            if name == "public.xml":
                continue
            for el in ElementTree.parse(os.path.join(RES, folder, name)).getroot():
                kind_of = el.get("type") if el.tag == "item" else VALUE_TAGS.get(el.tag, el.tag)
                if kind_of and el.get("name"):
                    found.add((kind_of, el.get("name")))
    return found


def main():
    ids = r_ids()
    lines, missing = [], []
    for kind, name in sorted(defined()):
        key = (kind, name.replace(".", "_"))
        if key not in ids:
            missing.append("%s/%s" % key)
            continue
        value = ids[key]
        if kind == "anim":
            value = (value & 0xff00ffff) | (ANIM_SLOT << 16)
        lines.append('    <public type="%s" name="%s" id="0x%08x" />' % (kind, name, value))
    for kind, name, slot in LIBRARY_TYPES:
        lines.append('    <public type="%s" name="%s" id="0x7f%02x0000" />' % (kind, name, slot))
    with open(os.path.join(RES, "values", "public.xml"), "w") as out:
        out.write('<?xml version="1.0" encoding="utf-8"?>\n<!-- written by scripts/public_xml.py -->\n'
                  "<resources>\n%s\n</resources>\n" % "\n".join(lines))
    if missing:
        print("not in R.java (left unpinned): " + ", ".join(missing), file=sys.stderr)


if __name__ == "__main__":
    main()
