#!/usr/bin/env python3
"""Build step run by Maven in generate-sources: puts each AAR's classes on the class path (Maven can't),
makes R.java and the binary resources Robolectric reads with Debian's aapt, and writes Robolectric's config.
Usage: android_res.py PROJECT_DIR FRAMEWORK_RES_APK"""
import io, os, re, shutil, subprocess, sys, zipfile

base, framework = sys.argv[1], sys.argv[2]
target = os.path.join(base, "target")
aar_root = os.path.join(target, "aar")


def aar_list(name):
    path = os.path.join(target, name)
    text = open(path).read().strip() if os.path.exists(path) else ""
    return [p for p in text.split(os.pathsep) if p]


def unpack_jar(data, dest):
    with zipfile.ZipFile(io.BytesIO(data)) as jar:
        for entry in jar.namelist():
            if entry.endswith(".class") and not entry.endswith("module-info.class"):
                jar.extract(entry, dest)


def unpack(aar, classes_dir):
    name = os.path.basename(aar)[:-4]
    out = os.path.join(aar_root, name)
    stamp = os.path.join(out, ".done-" + os.path.basename(classes_dir))
    with zipfile.ZipFile(aar) as z:
        if not os.path.exists(stamp):
            for entry in z.namelist():
                if entry.startswith("res/") or entry in ("AndroidManifest.xml", "R.txt"):
                    z.extract(entry, out)
            for entry in z.namelist():
                if entry == "classes.jar" or (entry.startswith("libs/") and entry.endswith(".jar")):
                    unpack_jar(z.read(entry), classes_dir)
            open(stamp, "w").close()
    return out


def fix_library_res(res):
    """aapt 1 can't read some things aapt2 accepts: rewrite them in the unpacked copy."""
    for folder in os.listdir(res):
        m = re.search(r"-v(\d+)", folder)
        if m and int(m.group(1)) >= 30:
            shutil.rmtree(os.path.join(res, folder))
            continue
        for f in os.listdir(os.path.join(res, folder)):
            path = os.path.join(res, folder, f)
            if not f.endswith(".xml"):
                continue
            text = open(path, encoding="utf-8").read()
            new = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
            new = re.sub(r'(<attr name="android:[^"]+")\s+format="[^"]*"', r"\1", new)
            new = re.sub(r'<attr format="[^"]*"\s+(name="android:)', r"<attr \1", new)
            if folder.startswith("layout"):
                new = new.replace('="@id/', '="@+id/')
            if new != text:
                open(path, "w", encoding="utf-8").write(new)


main_aars = aar_list("aar-main.txt")
test_aars = [a for a in aar_list("aar-test.txt") if a not in main_aars]
res_dirs, packages = [], []
for aar, classes in [(a, os.path.join(target, "classes")) for a in main_aars] + \
                    [(a, os.path.join(target, "test-classes")) for a in test_aars]:
    out = unpack(aar, classes)
    if aar in test_aars:
        continue
    res = os.path.join(out, "res")
    rtxt = os.path.join(out, "R.txt")
    has_res = os.path.isdir(res) and any(os.listdir(res))
    if has_res:
        fix_library_res(res)
        res_dirs.append(res)
    if has_res or (os.path.exists(rtxt) and os.path.getsize(rtxt) > 0):
        manifest = open(os.path.join(out, "AndroidManifest.xml"), encoding="utf-8").read()
        packages.append(re.search(r'package="([^"]+)"', manifest).group(1))

r_dir = os.path.join(target, "generated-sources", "r")
os.makedirs(r_dir, exist_ok=True)
manifest = os.path.join(base, "src", "main", "AndroidManifest.xml")
apk = os.path.join(target, "resources.ap_")
cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors", "-M", manifest,
       "-I", framework, "-S", os.path.join(base, "src", "main", "res")]
for res in res_dirs:
    cmd += ["-S", res]
cmd += ["-J", r_dir, "--extra-packages", ":".join(sorted(set(packages))), "-F", apk]
subprocess.run(cmd, check=True)

config = os.path.join(target, "generated-test-resources", "robolectric", "com", "android", "tools")
os.makedirs(config, exist_ok=True)
with open(os.path.join(config, "test_config.properties"), "w") as f:
    f.write("android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.example.shopcode\n"
            % (manifest, apk))
