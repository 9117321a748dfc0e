#!/bin/bash
# Build step (generate-sources, called by the pom): unpacks the AARs' classes onto the class path,
# compiles the app's and the AARs' resources with Debian's aapt into R.java and the resource apk,
# and writes where Robolectric finds them. The hand-written com.lanrania.module_custom.R keeps its
# numbers: every entry of it that src/main/res defines is pinned through a generated public.xml.
# It also lays out the assets, with the runtime page's Pyodide files from the npm registry.
set -e
t=target
mkdir -p $t/classes $t/generated-sources/r $t/test-classes/com/android/tools $t/public/values
res=(-S src/main/res -S $t/public); pkgs=(com.mingzhi.lib_base com.rz.lib_user)
for a in $t/aar/*.aar; do
  d=${a%.aar}/; rm -rf "$d"; unzip -qo "$a" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $t/classes
  for j in "$d"libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d $t/classes; done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    find "$d/res" -maxdepth 1 -type d -regex '.*-v\(3[0-9]\|[4-9][0-9]\).*' -exec rm -rf {} +
    sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g; s#<attr name="android:lStar"\s*/>#<attr name="android_lStar" format="float"/>#g' "$d"res/values/values.xml 2>/dev/null || true
    res+=(-S "$d/res")
  fi
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && pkgs+=("$p")
done
python3 - > $t/public/values/public.xml <<'PY'
import glob, os, re
defined = set()
for path in glob.glob('src/main/res/*/*'):
    kind = os.path.basename(os.path.dirname(path)).split('-')[0]
    text = open(path, encoding='utf-8', errors='ignore').read() if path.endswith('.xml') else ''
    if kind == 'values':
        defined.update((t or k, n) for k, t, n in re.findall(r'<([\w-]+)(?: type="(\w+)")? name="([^"]+)"', text))
    else:
        defined.add((kind, os.path.basename(path).split('.')[0]))
    defined.update(('id', n) for n in re.findall(r'@\+id/(\w+)', text))
defined = {('string' if k == 'string-array' else k, n) for k, n in defined}
r = open('src/main/java/com/lanrania/module_custom/R.java', encoding='utf-8').read()
print('<resources>')
for kind, body in re.findall(r'class (\w+) \{(.*?)\n    \}', r, re.S):
    for name, value in re.findall(r'int (\w+) = (\d+);', body):
        real = next((n for n in (name, name.replace('_', '.')) if (kind, n) in defined), None)
        if real and kind != 'anim':
            if kind == 'id':
                print('    <item type="id" name="%s" />' % real)
            print('    <public type="%s" name="%s" id="0x%08x" />' % (kind, real, int(value)))
print('</resources>')
PY
# The runtime page's Pyodide files come from the npm package at the version the app names.
rt=$t/assets/pyc_runtime; v=$(sed -n 's/.*RUNTIME_VERSION = "\(.*\)".*/\1/p' src/main/java/com/lanrania/module_custom/runtime/PythonRuntimeStatusStore.kt)
if [ ! -f $t/npm/pyodide-$v.tgz ]; then mkdir -p $t/npm; (cd $t/npm && npm pack -q --silent pyodide@$v >/dev/null); fi
rm -rf $t/assets; mkdir -p $rt; cp -r src/main/assets/. $t/assets/
tar xzf $t/npm/pyodide-$v.tgz -C $rt --strip-components=1 package/pyodide.mjs package/pyodide.asm.mjs \
  package/pyodide.asm.wasm package/python_stdlib.zip package/pyodide-lock.json
assets=(-A $t/assets)
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$extra" \
  "${assets[@]}" -J $t/generated-sources/r -F $t/resources.ap_
cat > $t/test-classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/resources.ap_
android_merged_assets=$PWD/$t/assets
android_custom_package=com.lanrania.module_host
P
