"""Moves one resource type from the slot aapt built it at to the type id that R.java gives it: in the
resource table (type name and type chunks), in every reference to it (resource table and binary XML
files of the package) and in the generated R sources. Used by resources.py for anim (0x18 -> 0x01)."""
import os, re, struct, zipfile

RES_TABLE_PACKAGE, RES_TABLE_TYPE, RES_TABLE_TYPE_SPEC = 0x0200, 0x0201, 0x0202


def references(data, old, new):
    # a Res_value is {size=8, res0=0, dataType, data}; references are TYPE_REFERENCE (1) and
    # TYPE_DYNAMIC_REFERENCE (7), always 4-byte aligned inside the chunks
    pattern = re.compile(rb"\x08\x00\x00[\x01\x07]..%s\x7f" % re.escape(bytes([old])), re.S)
    out = bytearray(data)
    for m in pattern.finditer(data):
        if m.start() % 4 == 0:
            out[m.start() + 6] = new
    return bytes(out)


def move_table(arsc, old, new):
    out = bytearray(references(arsc, old, new))
    _, header_size, _, _ = struct.unpack_from("<HHII", out, 0)
    offset = header_size
    while offset < len(out):
        chunk_type, _, size = struct.unpack_from("<HHI", out, offset)
        if chunk_type == RES_TABLE_PACKAGE:
            type_strings, = struct.unpack_from("<I", out, offset + 268)
            pool = offset + type_strings
            _, pool_header, _, count = struct.unpack_from("<HHII", out, pool)
            index = pool + pool_header
            first, moved = struct.unpack_from("<I", out, index)[0], struct.unpack_from("<I", out, index + 4 * (old - 1))[0]
            struct.pack_into("<I", out, index + 4 * (new - 1), moved)
            struct.pack_into("<I", out, index + 4 * (old - 1), first)
            _, package_header, _ = struct.unpack_from("<HHI", out, offset)
            inner = offset + package_header
            while inner < offset + size:
                inner_type, _, inner_size = struct.unpack_from("<HHI", out, inner)
                if inner_type in (RES_TABLE_TYPE, RES_TABLE_TYPE_SPEC) and out[inner + 8] == old:
                    out[inner + 8] = new
                inner += inner_size
        offset += size
    return bytes(out)


def move(apk, r_dir, old, new):
    temp = apk + ".tmp"
    with zipfile.ZipFile(apk) as source, zipfile.ZipFile(temp, "w") as target:
        for info in source.infolist():
            data = source.read(info)
            if info.filename == "resources.arsc":
                data = move_table(data, old, new)
            elif info.filename.startswith("res/") and info.filename.endswith(".xml"):
                data = references(data, old, new)
            target.writestr(info, data)
    os.replace(temp, apk)
    for folder, _, files in os.walk(r_dir):
        for name in files:
            if name == "R.java":
                path = os.path.join(folder, name)
                text = open(path).read()
                open(path, "w").write(re.sub(r"0x7f%02x([0-9a-f]{4})" % old, r"0x7f%02x\1" % new, text))
