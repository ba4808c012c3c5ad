#!/usr/bin/env python3
"""Build step run by Maven (generate-sources): unpacks the AARs' classes onto the class path, filters
their resources for Debian's aapt (API 29), compiles them with src/main/res into the resource package
that Robolectric loads, and writes the R classes the code names. See the README."""
import glob, os, re, shutil, struct, subprocess, sys, zipfile

TARGET = sys.argv[1]
BASE = os.path.dirname(os.path.abspath(TARGET))
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
AARS, LIBRES = os.path.join(TARGET, "aars"), os.path.join(TARGET, "libres")
CLASSES, TEST_CLASSES = os.path.join(TARGET, "classes"), os.path.join(TARGET, "test-aar-classes")
R_DIR = os.path.join(TARGET, "generated-sources", "r")
APP_PACKAGE = "com.miravo.cfr"
# R classes the code names besides the app's own (the app's R.java is committed); com.kishan.multidimens
# is a resource-only library that no registry serves: its three dimens are in src/main/res
EXTRA_PACKAGES = ["com.miravo.clip", "com.miravo.clip.audio", "com.miravo.clip.utility", "com.kishan.multidimens",
                  "com.google.android.exoplayer2"]
# aapt (API 29) cannot place anim at type 0x01, where R.java has it: it is built at this free slot,
# then moved to 0x01 in the resource table, the binary XML files and the R sources
ANIM_SLOT, ANIM_TYPE = 0x18, 0x01


def framework_attrs():
    out = subprocess.run(["aapt", "dump", "resources", FRAMEWORK], capture_output=True, text=True).stdout
    return set(re.findall(r"android:attr/(\w+):", out))


def unpack_classes(aar, zf):
    dest = TEST_CLASSES if os.path.basename(aar).startswith("monitor-") else CLASSES
    for name in zf.namelist():
        if name == "classes.jar" or (name.startswith("libs/") and name.endswith(".jar")):
            with zipfile.ZipFile(zf.open(name)) as jar:
                for member in jar.namelist():
                    if member.endswith((".class", ".kotlin_module")):
                        jar.extract(member, dest)


def macros_of(zf):
    found = {}
    for name in zf.namelist():
        if name.startswith("res/values") and name.endswith(".xml"):
            text = zf.read(name).decode("utf-8")
            for m in re.finditer(r'<macro name="([^"]+)">([^<]*)</macro>', text):
                found[m.group(1)] = m.group(2).strip()
    return found


def filter_values(text, macros, known_attrs):
    text = re.sub(r'<macro name="[^"]+">[^<]*</macro>', "", text)
    text = re.sub(r"<id name=", '<item type="id" name=', text)
    text = re.sub(r'(<item type="id" name="[^"]+")\s*>\s*</id>', r"\1/>", text)
    text = re.sub(r'<dimen name="([^"]+)">([^<]*%)</dimen>', r'<item type="dimen" name="\1" format="fraction">\2</item>', text)
    text = re.sub(r'<attr ([^>]*?)format="[^"]*"\s*([^>]*name="android:)', r"<attr \1\2", text)
    text = re.sub(r'(<attr name="android:[^"]+")\s+format="[^"]*"', r"\1", text)
    new = set()

    def styleable(m):
        def rename(a):
            if a.group(1) in known_attrs:
                return a.group(0)
            new.add(a.group(1))
            return '<attr name="android_%s"' % a.group(1)
        return re.sub(r'<attr name="android:(\w+)"', rename, m.group(0))
    text = re.sub(r"<declare-styleable[\s\S]*?</declare-styleable>", styleable, text)
    text = re.sub(r'<item name="android:(\w+)"[^>]*>[^<]*</item>',
                  lambda m: m.group(0) if m.group(1) in known_attrs else "", text)
    return text, new


def filter_xml(text, known_attrs):
    text = text.replace('="@id/', '="@+id/')
    return re.sub(r'\s+android:(\w+)="[^"]*"', lambda m: m.group(0) if m.group(1) in known_attrs else "", text)


def sub_macros(text, macros):
    for _ in range(3):
        text = re.sub(r"@macro/(\w+)", lambda m: macros.get(m.group(1), m.group(0)), text)
    return text


def unpack_all():
    known_attrs = framework_attrs()
    aars = sorted(glob.glob(os.path.join(AARS, "*.aar")))
    stamp = os.path.join(TARGET, "aars.stamp")
    listing = "\n".join(os.path.basename(a) for a in aars)
    if os.path.exists(stamp) and open(stamp).read() == listing and os.path.isdir(LIBRES):
        return
    shutil.rmtree(LIBRES, ignore_errors=True)
    macros = {}
    for aar in aars:
        with zipfile.ZipFile(aar) as zf:
            macros.update(macros_of(zf))
    renamed = set()
    for aar in aars:
        with zipfile.ZipFile(aar) as zf:
            unpack_classes(aar, zf)
            names = [n for n in zf.namelist() if n.startswith("res/") and not n.endswith("/")]
            if not names:
                continue
            package = re.search(r'package="([^"]+)"', zf.read("AndroidManifest.xml").decode()).group(1)
            root = os.path.join(LIBRES, package)
            for name in names:
                folder = name.split("/")[1]
                level = re.search(r"-v(\d+)(?:-|$)", folder)
                if level and int(level.group(1)) > 29:
                    continue
                data = zf.read(name)
                if name.endswith(".xml"):
                    text = sub_macros(data.decode("utf-8"), macros)
                    if folder.startswith("values"):
                        text, new = filter_values(text, macros, known_attrs)
                        renamed |= new
                    else:
                        text = filter_xml(text, known_attrs)
                    data = text.encode("utf-8")
                path = os.path.join(root, name)
                os.makedirs(os.path.dirname(path), exist_ok=True)
                open(path, "wb").write(data)
    if renamed:
        extra = os.path.join(LIBRES, "androidx.core", "res", "values", "renamed_attrs.xml")
        os.makedirs(os.path.dirname(extra), exist_ok=True)
        open(extra, "w").write("<resources>\n%s</resources>\n" % "".join(
            '  <attr name="android_%s" format="float|reference|color|dimension|integer|boolean|string"/>\n' % a
            for a in sorted(renamed)))
    open(stamp, "w").write(listing)


def run_aapt():
    packages = sorted(os.listdir(LIBRES))
    res_dirs = [os.path.join(BASE, "src", "main", "res")] + [os.path.join(LIBRES, p, "res") for p in packages]
    shutil.rmtree(R_DIR, ignore_errors=True)
    os.makedirs(R_DIR)
    cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "--non-constant-id",
           "-M", os.path.join(BASE, "src", "main", "AndroidManifest.xml"), "-I", FRAMEWORK,
           "-J", R_DIR, "-F", os.path.join(TARGET, "resources.ap_"),
           "--extra-packages", ":".join(EXTRA_PACKAGES + packages)]
    for d in res_dirs:
        cmd += ["-S", d]
    assets = os.path.join(BASE, "src", "main", "assets")
    if os.path.isdir(assets):
        cmd += ["-A", assets]
    subprocess.run(cmd, check=True)
    os.remove(os.path.join(R_DIR, *APP_PACKAGE.split("."), "R.java"))


if __name__ == "__main__":
    unpack_all()
    run_aapt()
    import move_anim
    move_anim.move(os.path.join(TARGET, "resources.ap_"), R_DIR, ANIM_SLOT, ANIM_TYPE)
