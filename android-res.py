#!/usr/bin/env python3
"""Build step for the AARs and resources, run by Maven at generate-sources.

Unpacks every AAR that Maven copied, puts their classes into the class output folder (Maven puts
no AAR on a class path), merges the libraries' res/ into one folder (aapt 1 rejects them as several
-S), runs Debian's aapt to generate R for the app and every library package and to write the
resource APK with all assets, and points Robolectric at it through test_config.properties.
Usage: android-res.py BUILD_DIR
"""
import glob, os, shutil, subprocess, sys, zipfile
import xml.etree.ElementTree as ET

ANDROID_NS = "{http://schemas.android.com/apk/res/android}"
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"

base = os.path.dirname(os.path.abspath(__file__))
build = os.path.abspath(sys.argv[1])
manifest = os.path.join(base, "src/main/AndroidManifest.xml")


def unpack(aar):
    out = os.path.join(build, "aar", os.path.basename(aar)[:-4])
    if not os.path.isdir(out):
        with zipfile.ZipFile(aar) as z:
            z.extractall(out)
    return out


def extract_classes(folder, classes):
    for jar in [os.path.join(folder, "classes.jar")] + glob.glob(os.path.join(folder, "libs/*.jar")):
        if os.path.isfile(jar):
            with zipfile.ZipFile(jar) as z:
                z.extractall(classes, [n for n in z.namelist() if n.endswith(".class")])


def key(el):
    return (el.tag, el.get("type"), el.get("name"))


def merge_values(files, out_file, defined_attrs):
    """First definition wins; declare-styleables are joined; an attr defined again loses its format."""
    merged, order = {}, []
    for path in files:
        for el in ET.parse(path).getroot():
            if not isinstance(el.tag, str):
                continue
            k = key(el)
            if el.tag == "attr":
                if el.get("name") in defined_attrs:
                    continue
                defined_attrs.add(el.get("name"))
            if el.tag == "declare-styleable":
                target = merged.get(k)
                if target is None:
                    target = merged[k] = ET.Element("declare-styleable", el.attrib)
                    order.append(k)
                names = {a.get("name") for a in target}
                for attr in el:
                    name = attr.get("name")
                    if name is None or name in names:
                        continue
                    names.add(name)
                    if not name.startswith("android:"):
                        if name in defined_attrs:
                            attr = ET.Element("attr", {"name": name})
                        elif attr.get("format") or len(attr):
                            defined_attrs.add(name)
                    target.append(attr)
                continue
            if k not in merged:
                merged[k] = el
                order.append(k)
    root = ET.Element("resources")
    root.extend(merged[k] for k in order)
    ET.ElementTree(root).write(out_file, encoding="utf-8", xml_declaration=True)


def main():
    classes = os.path.join(build, "classes")
    os.makedirs(classes, exist_ok=True)
    for aar in sorted(glob.glob(os.path.join(build, "aar-all/*.aar"))):
        extract_classes(unpack(aar), classes)

    packages, values, res_out, assets = [], {}, os.path.join(build, "lib-res"), os.path.join(build, "assets")
    shutil.rmtree(res_out, ignore_errors=True)
    for aar in sorted(glob.glob(os.path.join(build, "aar-main/*.aar"))):
        folder = unpack(aar)
        packages.append(ET.parse(os.path.join(folder, "AndroidManifest.xml")).getroot().get("package"))
        for sub in ("res", "assets"):
            src = os.path.join(folder, sub)
            for root, _, files in os.walk(src):
                for name in files:
                    rel = os.path.relpath(os.path.join(root, name), src)
                    if sub == "res" and os.path.basename(root).startswith("values"):
                        values.setdefault(os.path.dirname(rel), []).append(os.path.join(root, name))
                        continue
                    dest = os.path.join(res_out if sub == "res" else assets, rel)
                    if not os.path.exists(dest):
                        os.makedirs(os.path.dirname(dest), exist_ok=True)
                        shutil.copyfile(os.path.join(root, name), dest)
    defined_attrs = set()
    for folder in sorted(values, key=lambda f: (f != "values", f)):
        os.makedirs(os.path.join(res_out, folder), exist_ok=True)
        merge_values(values[folder], os.path.join(res_out, folder, "values.xml"), defined_attrs if folder == "values" else set())
    os.makedirs(assets, exist_ok=True)

    gen = os.path.join(build, "generated-sources/r")
    apk = os.path.join(build, "resources.ap_")
    os.makedirs(gen, exist_ok=True)
    subprocess.run(["aapt", "package", "-f", "-m", "--auto-add-overlay", "-M", manifest,
                    "-S", os.path.join(base, "src/main/res"), "-S", res_out, "-A", assets,
                    "-I", FRAMEWORK, "-J", gen, "-F", apk,
                    "--extra-packages", ":".join(sorted(set(packages)))], check=True)

    config = os.path.join(build, "test-classes/com/android/tools")
    os.makedirs(config, exist_ok=True)
    with open(os.path.join(config, "test_config.properties"), "w") as f:
        f.write("android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=net.syrilio.allcon\n"
                % (manifest, apk))


main()
