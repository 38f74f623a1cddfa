#!/usr/bin/env python3
"""Android resource step for a Maven build without the Android SDK (uses Debian's aapt 1).

Run by exec-maven-plugin in generate-sources, after maven-dependency-plugin has copied the AARs
to <target>/aar/main (compile+runtime) and <target>/aar/test (test-only), and unpacked
resources.arsc + AndroidManifest.xml of org.robolectric:android-all:14-* to <target>/android-framework.

 1. AAR classes.jar (and libs/*.jar) -> target/classes (main AARs) or target/test-classes
    (test-only AARs), so kotlinc, javac and surefire see them (Maven puts no AAR on a class path);
 2. copies each AAR's res/ and rewrites the aapt2-only constructs aapt 1 rejects;
 3. aapt: app res + AAR res, linked against android-all 14's framework resources
    -> target/app-resources.ap_ and the app's R.java (+ R for --extra-packages);
 4. a small R.java per library package (the names in the AAR's R.txt, merged ids),
    because library code uses its own R (androidx.appcompat.R, ...) and AARs ship none;
 5. target/test-classes/com/android/tools/test_config.properties for Robolectric.
"""
import argparse, glob, io, os, re, shutil, subprocess, sys, zipfile

ap = argparse.ArgumentParser()
ap.add_argument('--basedir', required=True)
ap.add_argument('--target', required=True)
ap.add_argument('--extra-packages', default='', help='extra packages (":" or "," separated) that get a full copy of the app R')
ap.add_argument('--aapt', default='aapt')
a = ap.parse_args()

B, T = os.path.abspath(a.basedir), os.path.abspath(a.target)
MANIFEST = os.path.join(B, 'src/main/AndroidManifest.xml')
APP_RES, APP_ASSETS = os.path.join(B, 'src/main/res'), os.path.join(B, 'src/main/assets')
X = os.path.join(T, 'aar-unpacked')
GEN = os.path.join(T, 'generated-sources/aapt')
APK = os.path.join(T, 'app-resources.ap_')
pkg_of = lambda path: re.search(r'package="([^"]+)"', open(path, encoding='utf-8').read()).group(1)
read = lambda f: open(f, encoding='utf-8').read()

# ---- 1. unpack AARs ----------------------------------------------------------------------
shutil.rmtree(X, ignore_errors=True)
for kind, classes_dir in (('main', 'classes'), ('test', 'test-classes')):
    for path in sorted(glob.glob(os.path.join(T, 'aar', kind, '*.aar'))):
        d = os.path.join(X, kind, os.path.basename(path)[:-4])
        os.makedirs(d)
        with zipfile.ZipFile(path) as z:
            for n in z.namelist():
                if n.endswith('/'):
                    continue
                if n.startswith(('res/', 'assets/')) or n in ('AndroidManifest.xml', 'R.txt'):
                    z.extract(n, d)
                elif n == 'classes.jar' or (n.startswith('libs/') and n.endswith('.jar')):
                    with zipfile.ZipFile(io.BytesIO(z.read(n))) as cj:
                        for e in cj.namelist():
                            if not (e.endswith('/') or e == 'META-INF/MANIFEST.MF' or re.match(r'META-INF/.*\.(SF|RSA|DSA)$', e)):
                                cj.extract(e, os.path.join(T, classes_dir))

# ---- 2. make AAR res acceptable to aapt 1 --------------------------------------------------
macros = {}
for f in glob.glob(os.path.join(X, '*/*/res/values*/*.xml')):
    for m in re.finditer(r'<macro\s+name="([^"]+)"\s*>(.*?)</macro>', read(f), re.S):
        macros[m.group(1)] = m.group(2).strip()

def no_dup_attrs(m):  # aapt 1: an attr listed twice in one declare-styleable is an error
    seen, out = set(), []
    for part in re.split(r'(<attr\b[^>]*?/>)', m.group(0)):
        n = re.fullmatch(r'<attr\b[^>]*name="([^"]+)"[^>]*/>', part)
        if n:
            if n.group(1) in seen:
                continue
            seen.add(n.group(1))
        out.append(part)
    return ''.join(out)

for f in glob.glob(os.path.join(X, '*/*/res/**/*.xml'), recursive=True):
    s = o = read(f)
    s = re.sub(r'<macro\s+name="[^"]+"\s*>.*?</macro>\s*', '', s, flags=re.S)   # <macro> is aapt2-only: inline it
    for _ in range(5):
        s = re.sub(r'@macro/([\w.]+)', lambda m: macros[m.group(1)], s)
    s = re.sub(r'<id\s+name=', '<item type="id" name=', s)                       # <id/> tag is aapt2-only
    s = re.sub(r'<dimen\s+name="([^"]+)"\s*>\s*([^<]*%)\s*</dimen>', r'<item name="\1" type="dimen">\2</item>', s)  # 30% dimens
    s = re.sub(r'<attr\s+format="[^"]*"\s+name="(android:[^"]+)"', r'<attr name="\1"', s)  # no re-typing android: attrs
    s = re.sub(r'<attr\s+name="(android:[^"]+)"\s+format="[^"]*"', r'<attr name="\1"', s)
    s = re.sub(r'<declare-styleable\b.*?</declare-styleable>', no_dup_attrs, s, flags=re.S)
    if s != o:
        open(f, 'w', encoding='utf-8').write(s)

libs = [d for d in sorted(glob.glob(os.path.join(X, 'main', '*'))) if os.path.exists(os.path.join(d, 'AndroidManifest.xml'))]
lib_res = [os.path.join(d, 'res') for d in libs if os.path.isdir(os.path.join(d, 'res'))]
# aapt: the first -S wins. App first, then material and appcompat over older transitive copies, and media3 ui
# over ExoPlayer 2 ui (same layout names, e.g. exo_player_view; the app's players are media3's)
lib_res.sort(key=lambda p: (0 if '/material-' in p else 1 if '/appcompat-' in p else 2 if '/media3-' in p else 3, p))

# aapt 1 rejects an enum/flag attr defined again by another library (ExoPlayer 2 ui and media3 ui define
# the same ones): keep the first definition, drop the later top-level copies
seen_attrs = set()
for r in lib_res:
    for f in sorted(glob.glob(os.path.join(r, 'values*/*.xml'))):
        parts = re.split(r'(<declare-styleable\b.*?</declare-styleable>)', read(f), flags=re.S)
        def keep_first(m):
            if m.group(1) in seen_attrs:
                return ''
            seen_attrs.add(m.group(1))
            return m.group(0)
        new = ''.join(p if p.startswith('<declare-styleable') else
                      re.sub(r'<attr\b[^>]*?name="([^"]+)"[^>/]*>.*?</attr>', keep_first, p, flags=re.S) for p in parts)
        if new != ''.join(parts):
            open(f, 'w', encoding='utf-8').write(new)

# aapt 1 wants every @id/x declared somewhere (aapt2 does not): declare all ids referenced
ids = set()
for f in glob.glob(os.path.join(APP_RES, '**/*.xml'), recursive=True) + \
        [f for r in lib_res for f in glob.glob(os.path.join(r, '**/*.xml'), recursive=True)]:
    ids.update(re.findall(r'"@\+?id/([\w.]+)"', read(f)))
ids_res = os.path.join(T, 'aapt-ids')
os.makedirs(os.path.join(ids_res, 'values'), exist_ok=True)
open(os.path.join(ids_res, 'values/ids.xml'), 'w').write(
    '<resources>\n' + ''.join('  <item type="id" name="%s"/>\n' % i for i in sorted(ids)) + '</resources>\n')

# framework resources to link against: android-all 14's (aapt 1 cannot read 15's; Debian's framework-res.apk is API 29)
fw = os.path.join(T, 'android-framework.apk')
with zipfile.ZipFile(fw, 'w', zipfile.ZIP_STORED) as z:
    for n in ('AndroidManifest.xml', 'resources.arsc'):
        z.write(os.path.join(T, 'android-framework', n), n)

assets = os.path.join(T, 'merged-assets')   # AARs' assets, then the app's on top
shutil.rmtree(assets, ignore_errors=True)
os.makedirs(assets)
for src in [os.path.join(d, 'assets') for d in libs] + [APP_ASSETS]:
    if os.path.isdir(src):
        shutil.copytree(src, assets, dirs_exist_ok=True)

# ---- 3. aapt -------------------------------------------------------------------------------
shutil.rmtree(GEN, ignore_errors=True)
sym = os.path.join(T, 'aapt-symbols')
for d in (GEN, sym):
    os.makedirs(d, exist_ok=True)
extra = [p for p in re.split('[:,]', a.extra_packages) if p]
cmd = [a.aapt, 'package', '-f', '-m', '--auto-add-overlay', '-M', MANIFEST, '-I', fw, '-J', GEN, '-F', APK,
       '-A', assets, '--output-text-symbols', sym, '-S', APP_RES] + \
      [x for r in lib_res for x in ('-S', r)] + ['-S', ids_res] + \
      (['--extra-packages', ':'.join(extra)] if extra else [])
r = subprocess.run(cmd, capture_output=True, text=True)
if r.returncode != 0:
    sys.stderr.write(r.stdout + r.stderr)
    sys.exit('aapt failed (exit %d)' % r.returncode)

# ---- 4. library R classes: names from each AAR's R.txt, values from the merged table -------------
merged = {}
for line in open(os.path.join(sym, 'R.txt')):
    p = line.rstrip('\n').split(' ', 3)
    if len(p) == 4:
        merged[(p[1], p[2])] = (p[0], p[3])
app_pkg = pkg_of(MANIFEST)
done = {app_pkg, *extra}
for d in libs:
    rtxt = os.path.join(d, 'R.txt')
    if not os.path.exists(rtxt) or os.path.getsize(rtxt) == 0:
        continue
    pkg = pkg_of(os.path.join(d, 'AndroidManifest.xml'))
    if pkg in done:
        continue
    done.add(pkg)
    classes = {}
    for line in open(rtxt):
        p = line.split(' ', 3)
        if len(p) == 4 and (p[1], p[2]) in merged:
            t, v = merged[(p[1], p[2])]
            classes.setdefault(p[1], []).append('    public static %s %s = %s;\n' % (t, p[2], v))
    os.makedirs(os.path.join(GEN, *pkg.split('.')), exist_ok=True)
    with open(os.path.join(GEN, *pkg.split('.'), 'R.java'), 'w') as f:
        f.write('/* generated by tools/android-res.py */\npackage %s;\n\npublic final class R {\n' % pkg)
        for c in sorted(classes):
            f.write('  public static final class %s {\n%s  }\n' % (c, ''.join(classes[c])))
        f.write('}\n')

# ---- 5. Robolectric reads this from the test class path (DefaultManifestFactory) ---------------
cfg = os.path.join(T, 'test-classes/com/android/tools')
os.makedirs(cfg, exist_ok=True)
with open(os.path.join(cfg, 'test_config.properties'), 'w') as f:
    f.write('android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=%s\n' % (MANIFEST, APK, app_pkg))
print('android-res: %d AARs, %d res dirs, %d R packages -> %s' % (len(libs), len(lib_res), len(done), os.path.relpath(APK, B)))
