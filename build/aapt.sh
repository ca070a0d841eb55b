#!/bin/bash
# generate-sources step (exec-maven-plugin), after copy-dependencies put every AAR in target/aar-files/.
# Args: basedir  app-package  extra-R-packages(a:b:c)  android-all.jar
set -euo pipefail; shopt -s nullglob
B=$1 PKG=$2 EXTRA=$3 ALL=$4 T=$1/target
FW=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null && [ -f $FW ] || { echo "need: apt-get install -y aapt android-framework-res" >&2; exit 1; }

# 1. unpack each AAR, make its res aapt1-compatible; its classes.jar (+libs/*.jar) into target/classes
mkdir -p $T/classes $T/aars
for d in $T/aars/*/; do if [ ! -f $T/aar-files/$(basename $d).aar ]; then rm -rf $d; fi; done  # version changed
for f in $T/aar-files/*.aar; do
  d=$T/aars/$(basename $f .aar)
  [ $d -nt $f ] && continue
  rm -rf $d; unzip -qo $f -d $d
  for j in $d/classes.jar $d/libs/*.jar; do if [ -f "$j" ]; then unzip -qo "$j" -d $T/classes; fi; done
  if [ -d $d/res ]; then  # aapt2-only syntax: <id name=x/>, format= on an android: attr in a styleable, dimen "30%"
    find $d/res -path '*/values*/*.xml' -exec sed -i -e 's#<id name="\([^"]*\)"\s*/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="\(android:[^"]*\)"#<attr name="\1"#g' \
      -e 's#<dimen name="\([^"]*\)">\([-0-9.]*%\)</dimen>#<item type="dimen" format="fraction" name="\1">\2</item>#g' {} +
    # aapt1 resolves @id/x only if declared earlier (aapt2 allows forward refs): declare all ids of R.txt
    mkdir -p $d/res/values
    { echo '<resources>'; sed -n 's#^int id \([^ ]*\) .*#<item type="id" name="\1"/>#p' $d/R.txt 2>/dev/null || true; echo '</resources>'; } > $d/res/values/aapt1-ids.xml
  fi
done

# 2. framework resources newer than framework-res 29 (android:lStar, @android:color/system_*, ...):
#    a package "android" (aapt -x) with their real public ids read from android-all's android.R
if [ ! -f $T/fw-supplement.apk ]; then
  S=$T/fw-supplement; mkdir -p $S/res/values $T/android-R
  unzip -qo $ALL 'android/R$*.class' -d $T/android-R
  aapt dump resources $FW | sed -n 's#.*spec resource 0x[0-9a-f]* android:\([a-z]*/[^:]*\):.*#\1#p' > $T/fw29.txt
  javap -constants -cp $T/android-R 'android.R$attr' 'android.R$bool' 'android.R$color' 'android.R$dimen' \
      'android.R$drawable' 'android.R$id' 'android.R$integer' 'android.R$string' 'android.R$style' |
  awk -v S=$S 'NR == FNR { have[$0]; next }
    /^public final class/ { t = $4; sub(/.*\$/, "", t); next }
    $4 == "int" && $6 == "=" { n = $5; if (t == "style") gsub(/_/, ".", n); if ((t "/" n) in have) next
      v = $7 + 0; p = p sprintf("  <public type=\"%s\" name=\"%s\" id=\"0x%08x\"/>\n", t, n, v)
      if (t == "attr") d = d "  <attr name=\"" n "\" format=\"reference|string|integer|boolean|color|float|dimension|fraction\"/>\n"
      else if (t == "style") d = d "  <style name=\"" n "\"/>\n"
      else if (t == "id") d = d "  <item type=\"id\" name=\"" n "\"/>\n"
      else d = d sprintf("  <item type=\"%s\" name=\"%s\">%s</item>\n", t, n, dflt[t]) }
    BEGIN { dflt["bool"] = "false"; dflt["color"] = "#ff000000"; dflt["dimen"] = "0dp"; dflt["drawable"] = "#00000000"
            dflt["integer"] = "0"; dflt["string"] = "" }
    END { print "<resources>\n" d p "</resources>" > (S "/res/values/values.xml") }' $T/fw29.txt -
  echo '<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>' > $S/AndroidManifest.xml
  aapt package -f -x -M $S/AndroidManifest.xml -S $S/res -F $T/fw-supplement.apk
fi

# 3. one resource table: app res first (first -S wins), then every AAR's res as an overlay; assets likewise.
#    aapt writes R.java for the app's packages; a library's R is made from its R.txt with aapt's values
S=() A=()
if [ -d $B/src/main/assets ]; then A+=(-A $B/src/main/assets); fi
for a in $T/aars/*/; do
  if [ -d $a/res ]; then S+=(-S $a/res); fi
  if [ -d $a/assets ]; then A+=(-A $a/assets); fi
done
R=$T/generated-sources/r; rm -rf $R && mkdir -p $R
aapt package -f -m --auto-add-overlay -M $B/src/main/AndroidManifest.xml -I $FW -I $T/fw-supplement.apk \
  -S $B/src/main/res "${S[@]}" "${A[@]}" -J $R --custom-package $PKG --extra-packages $EXTRA \
  --output-text-symbols $T -F $T/app.ap_ 2>&1 | { grep -v -e 'ResourceType W' -e '^nothing matches overlay' -e '^$' || true; }
declare -A TXT
for a in $T/aars/*/; do
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $a/AndroidManifest.xml | head -1)
  if [ -n "$p" ] && [ -s $a/R.txt ]; then TXT[$p]="${TXT[$p]:-} $a/R.txt"; fi
done
for p in "${!TXT[@]}"; do
  mkdir -p $R/${p//.//}
  cat ${TXT[$p]} | awk -v pkg=$p -f $B/build/r-from-txt.awk - $T/R.txt > $R/${p//.//}/R.java
done

# 4. Robolectric (binary resources) reads this from the test class path
mkdir -p $T/test-classes/com/android/tools
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=%s\n' \
  $T/app.ap_ $B/src/main/AndroidManifest.xml $PKG > $T/test-classes/com/android/tools/test_config.properties
rm -rf $T/aar-files   # copy-dependencies refills it with exactly the current AARs (mtimes kept)
