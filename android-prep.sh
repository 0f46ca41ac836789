#!/usr/bin/env bash
# Runs in generate-sources, after maven-dependency-plugin copied the AARs to target/aar/main (compile+runtime)
# and target/aar/all (+test).
#  1. target/src          = src/main/java minus $APP_EXCLUDES, plus stubs/*/src (kotlinc and javac compile only this tree)
#  2. target/classes      += classes.jar (+ libs/*.jar) of main AARs; target/test-classes += those of test AARs
#  3. aapt packages src/main/res + every AAR's res into target/app.ap_ (ids of the hand-written R.java are
#     pinned by a public.xml generated from it), and writes the merged symbol table target/R.txt
#  4. one R class per AAR package, from the AAR's R.txt with the ids of the merged table -> target/classes
#  5. src/main/c/*.c -> target/jni/lib<name>.so (gcc, JNI headers of $JAVA_HOME)
#  6. target/test-classes/com/android/tools/test_config.properties tells Robolectric where all that is
#     (4.18.1 reads android_merged_manifest, android_resource_apk, android_custom_package; assets ride in the .ap_)
set -euo pipefail
cd "$(dirname "$0")"
T=target
PKG=${APP_PACKAGE:?}
JAVA_HOME=${JAVA_HOME:?}
FRAMEWORK_RES=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
if ! command -v aapt >/dev/null || [ ! -f "$FRAMEWORK_RES" ]; then
  if [ "$(id -u)" = 0 ] && command -v apt-get >/dev/null; then
    echo "android-prep: installing Debian's aapt and android-framework-res"
    apt-get update -qq && DEBIAN_FRONTEND=noninteractive apt-get install -y -qq aapt android-framework-res >/dev/null
  else
    echo "android-prep: need Debian's aapt and android-framework-res: apt-get install -y aapt android-framework-res" >&2; exit 1
  fi
fi
unz() { if command -v unzip >/dev/null; then unzip -qo "$1" -d "$2"; else (cd "$2" && "$JAVA_HOME/bin/jar" xf "$OLDPWD/$1"); fi; }

# ---- 1. source tree without the excluded files --------------------------------------------------
rm -rf $T/src && mkdir -p $T/src
find_args=()
for g in $APP_EXCLUDES; do find_args+=(! -path "src/main/java/${g//\*\*/*}"); done
find src/main/java -type f \( -name '*.kt' -o -name '*.java' \) "${find_args[@]}" | while read -r f; do
  mkdir -p "$T/src/$(dirname "${f#src/main/java/}")" && cp -p "$f" "$T/src/${f#src/main/java/}"
done
# every stand-in's source tree (stubs/<name>/src, README "Stand-ins") is compiled with the app
for s in stubs/*/src; do if [ -d "$s" ]; then cp -rp "$s/." $T/src/; fi; done
echo "android-prep: $(find $T/src -type f | wc -l) source files to compile ($(find src/main/java -type f | wc -l) in src/main/java)"

# ---- 2. AAR classes -----------------------------------------------------------------------------
# Each classes.jar goes to its own temp dir first so that same-named META-INF/*.kotlin_module files
# (kotlinc needs every one of them to find top-level functions) can be renamed apart.
unpack_classes() { # $1 = target/aar/main|test   $2 = output dir
  mkdir -p "$2"
  for d in "$1"/*/; do
    local name; name=$(basename "$d")
    for jar in "$d"classes.jar "$d"libs/*.jar; do
      [ -f "$jar" ] || continue
      local tmp="$T/aar-x/$name"; rm -rf "$tmp"; mkdir -p "$tmp"
      unz "$jar" "$tmp"
      for m in "$tmp"/META-INF/*.kotlin_module; do [ -f "$m" ] && mv "$m" "$tmp/META-INF/$name-$(basename "$m")"; done
      rm -f "$tmp/META-INF/MANIFEST.MF" "$tmp/module-info.class"
      cp -r "$tmp/." "$2/"
    done
  done
  rm -rf "$T/aar-x"
}
# aar/main = AARs of scope compile/runtime, aar/all = all of them; test-only ones move to aar/test
mkdir -p $T/aar/test
for a in $T/aar/all/*.aar; do [ -f "$a" ] && [ ! -f "$T/aar/main/${a##*/}" ] && mv "$a" $T/aar/test/; done
for a in $T/aar/main/*.aar $T/aar/test/*.aar; do      # unzip each AAR next to itself, once
  [ -f "$a" ] || continue; d="${a%.aar}"
  [ -d "$d" ] && [ "$d" -nt "$a" ] && continue
  rm -rf "$d"; mkdir -p "$d"; unz "$a" "$d"
  # aapt (v1) predates the <id name=".."/> shorthand that current AARs use in values.xml
  [ -d "$d/res" ] && find "$d/res" -path '*/values*/*.xml' -exec sed -i 's/<id name=/<item type="id" name=/g' {} +
  # nor may a library re-declare a framework attr with a format (constraintlayout 2.0)
  [ -d "$d/res" ] && find "$d/res" -path '*/values*/*.xml' -exec sed -i 's/<attr format="[^"]*" name="android:/<attr name="android:/g' {} +
  # nor a <dimen> given as a fraction (material 1.12), nor an @id/ that the same layout declares further down
  [ -d "$d/res" ] && find "$d/res" -path '*/values*/*.xml' -exec sed -i -E 's|<dimen name="([^"]+)">([0-9.]+%)</dimen>|<item name="\1" type="dimen" format="fraction">\2</item>|g' {} +
  [ -d "$d/res" ] && find "$d/res" -path '*/layout*/*.xml' -exec sed -i 's|"@id/|"@+id/|g' {} +
  # nor does it know <macro> (material 1.12): inline each @macro/NAME as aapt2 does, then drop the macros
  if [ -d "$d/res" ] && grep -rqs '<macro ' "$d/res"; then
    find "$d/res" -name '*.xml' -print0 | xargs -0 perl -0pi -e '
      BEGIN { for (@ARGV) { open my $f, "<", $_; local $/; my $x = <$f>; $m{$1} = $2 while $x =~ m{<macro name="([^"]+)">([^<]*)</macro>}g } }
      s{\s*<macro name="[^"]+">[^<]*</macro>}{}g; s{\@macro/([A-Za-z0-9_]+)}{$m{$1} // "\@macro/$1"}ge'
  fi
done
# (again only when an AAR changed since the last time)
if [ ! -f $T/classes/.aar-classes ] || [ -n "$(find $T/aar/main $T/aar/test -name '*.aar' -newer $T/classes/.aar-classes)" ]; then
  unpack_classes $T/aar/main $T/classes
  unpack_classes $T/aar/test $T/test-classes
  touch $T/classes/.aar-classes
fi

# ---- 3. resources -------------------------------------------------------------------------------
# public.xml from the hand-written R.java: every `public static int name = 0x7f......;` inside
# `class <type>` is pinned, so the packaged table gives exactly the ids that R.java hard-codes.
mkdir -p $T/res-public/values
# (Java names have "_" where resource names have ".": Theme_App is <style name="Theme.App">)
{ grep -rhoE 'name="[^"]*\.[^"]*"' src/main/res/values* 2>/dev/null | sed 's/name="\(.*\)"/DOTTED \1/' || true; 
  cat "src/main/java/${PKG//.//}/R.java"; } | awk '
  $1 == "DOTTED" { m = $2; gsub(/\./, "_", m); real[m] = $2; next }
  /class[ \t]+[a-z_]+[ \t]*\{/ { for (i = 1; i <= NF; i++) if ($i == "class") type = $(i + 1); sub(/\{.*/, "", type) }
  /static[ \t]+int[ \t]+[A-Za-z0-9_]+[ \t]*=[ \t]*0x7f/ {
    line = $0; sub(/.*static[ \t]+int[ \t]+/, "", line); split(line, kv, /[ \t]*=[ \t]*/); id = kv[2]; sub(/[ \t;].*/, "", id)
    name = (kv[1] in real) ? real[kv[1]] : kv[1]
    printf "  <public type=\"%s\" name=\"%s\" id=\"%s\"/>\n", type, name, id }
  BEGIN { print "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>" } END { print "</resources>" }
' > $T/res-public/values/public.xml

# Debian's framework-res.apk is API 29; the android-all (API 35) resources.arsc is in a newer format
# than this aapt reads. Framework attrs that the AARs use but API 29 lacks (e.g. android:lStar) go
# into a small extra "android" package (aapt -x) with their real ids, taken from android.R$attr.
mkdir -p $T/fw-extra/res/values
comm -13 <(aapt dump resources "$FRAMEWORK_RES" | sed -n 's/.*spec resource 0x0101[0-9a-f]* android:attr\/\([A-Za-z0-9_]*\).*/\1/p' | sort -u) \
         <(cat src/main/AndroidManifest.xml $T/aar/main/*/res/*/*.xml $T/aar/test/*/res/*/*.xml 2>/dev/null | grep -oE 'android:[A-Za-z0-9_]+' | cut -d: -f2 | sort -u) \
  > $T/fw-extra/wanted.txt
"$JAVA_HOME/bin/javap" -cp "${ANDROID_ALL:?}" -constants 'android.R$attr' | awk '
  FNR == NR { want[$1] = 1; next }
  /static final int/ { n = $5; v = $7; sub(/;/, "", v); if (n in want) printf "  <attr name=\"%s\" format=\"reference|string|integer|boolean|color|float|dimension|fraction\"/>\n  <public type=\"attr\" name=\"%s\" id=\"0x%08x\"/>\n", n, n, v }
  BEGIN { print "<resources>" } END { print "</resources>" }' $T/fw-extra/wanted.txt - > $T/fw-extra/res/values/attrs.xml
# the same for framework colours (material 1.12's color-v31 names @android:color/system_*), from android.R$color
comm -13 <(aapt dump resources "$FRAMEWORK_RES" | sed -n 's/.*spec resource 0x0106[0-9a-f]* android:color\/\([A-Za-z0-9_]*\).*/\1/p' | sort -u) \
         <(cat $T/aar/main/*/res/*/*.xml $T/aar/test/*/res/*/*.xml 2>/dev/null | grep -oE '@android:color/[A-Za-z0-9_]+' | cut -d/ -f2 | sort -u) \
  > $T/fw-extra/wanted-colors.txt
"$JAVA_HOME/bin/javap" -cp "${ANDROID_ALL:?}" -constants 'android.R$color' | awk '
  FNR == NR { want[$1] = 1; next }
  /static final int/ { n = $5; v = $7; sub(/;/, "", v); if (n in want) printf "  <color name=\"%s\">#ff808080</color>\n  <public type=\"color\" name=\"%s\" id=\"0x%08x\"/>\n", n, n, v }
  BEGIN { print "<resources>" } END { print "</resources>" }' $T/fw-extra/wanted-colors.txt - > $T/fw-extra/res/values/colors.xml
echo '<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>' > $T/fw-extra/AndroidManifest.xml
aapt package -f -x -M $T/fw-extra/AndroidManifest.xml -S $T/fw-extra/res -F $T/fw-extra.apk 2> >(grep -v '^ResourceType W\|^warning: Package not found for resource\|^nothing matches overlay file' >&2)
echo "android-prep: framework attrs added to API 29's: $(grep -o 'attr name="[^"]*"' $T/fw-extra/res/values/attrs.xml | cut -d'"' -f2 | tr '\n' ' ')"

res_args=(-S src/main/res -S $T/res-public)
for d in $T/aar/main/*/ $T/aar/test/*/; do [ -d "${d}res" ] && res_args+=(-S "${d}res"); done
asset_args=(); [ -d src/main/assets ] && asset_args=(-A src/main/assets -0 tflite) # stored: NSFWDetector maps its model with openFd
mkdir -p $T/r-gen
aapt package -f --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -I "$FRAMEWORK_RES" -I $T/fw-extra.apk "${res_args[@]}" "${asset_args[@]}" \
  -F $T/app.ap_ -J $T/r-gen --output-text-symbols $T 2> >(grep -v '^ResourceType W\|^warning: Package not found for resource\|^nothing matches overlay file' >&2)
echo "android-prep: aapt packaged $(( ${#res_args[@]} / 2 )) res dirs into $T/app.ap_"

# ---- 4. R classes of the libraries --------------------------------------------------------------
rm -rf $T/r-gen $T/r-src && mkdir -p $T/r-src
for d in $T/aar/main/*/ $T/aar/test/*/; do        # "package R.txt", one line per AAR that has resources
  [ -s "${d}R.txt" ] || continue
  lp=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "${d}AndroidManifest.xml" | head -1)
  [ -n "$lp" ] && [ "$lp" != "$PKG" ] && echo "$lp ${d}R.txt"
done > $T/r-packages.txt
awk -v out=$T/r-src '
  FNR == 1 { f++ }
  f == 1 { merged[$2 " " $3] = $0; next }                   # target/R.txt: the ids aapt gave
  f == 2 { n[$1]++; rtxt[$1, n[$1]] = $2; next }            # r-packages.txt
  END {
    for (p in n) {
      split("", fields); split("", seen)
      for (i = 1; i <= n[p]; i++) {
        file = rtxt[p, i]
        while ((getline line < file) > 0) {
          split(line, w, " "); key = w[2] " " w[3]
          if (!(key in merged) || (key in seen)) continue
          seen[key] = 1; m = merged[key]; split(m, mw, " ")
          if (mw[1] == "int[]") { v = m; sub(/^[^{]*/, "", v); gsub(/[{} ]/, "", v)
                                  fields[mw[2]] = fields[mw[2]] "    public static int[] " mw[3] " = { " v " };\n" }
          else fields[mw[2]] = fields[mw[2]] "    public static int " mw[3] " = " mw[4] ";\n"
        }
        close(file)
      }
      dir = p; gsub(/\./, "/", dir); system("mkdir -p " out "/" dir); java = out "/" dir "/R.java"
      print "package " p ";\npublic final class R {" > java
      for (t in fields) print "  public static final class " t " {\n" fields[t] "  }" > java
      print "}" > java; close(java)
    }
  }' $T/R.txt $T/r-packages.txt
find $T/r-src -name R.java > $T/r-src/files.txt
"$JAVA_HOME/bin/javac" -nowarn -d $T/classes @$T/r-src/files.txt
echo "android-prep: compiled R classes for $(wc -l < $T/r-src/files.txt) library packages"

# ---- 5. JNI -------------------------------------------------------------------------------------
mkdir -p $T/jni
for c in src/main/c/*.c; do
  [ -f "$c" ] || continue
  gcc -shared -fPIC -O2 -I"$JAVA_HOME/include" -I"$JAVA_HOME/include/linux" -o "$T/jni/lib$(basename "${c%.c}").so" "$c"
done

# ---- 6. where Robolectric finds the packaged resources ------------------------------------------
mkdir -p $T/test-classes/com/android/tools
cat > $T/test-classes/com/android/tools/test_config.properties <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/app.ap_
android_custom_package=$PKG
EOF
