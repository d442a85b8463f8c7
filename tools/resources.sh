#!/usr/bin/env bash
# Build step (generate-sources): links src/main/res with the androidx AARs' resources through aapt,
# writes res.R and the holder classes that the sources read ids through, and Robolectric's test_config.
set -euo pipefail
B=$PWD; T=${1:-$B/target}; X=$T/aar-x; G=$T/generated-sources/r
# skip when the AAR set, the manifest, src/main/res and this script are unchanged since the last run
SIG=$( (ls -ln "$T"/aar; find src/main/AndroidManifest.xml src/main/res tools/resources.sh -type f -printf '%p %T@ %s\n' | sort) | md5sum)
if [ -f "$T/resources.ap_" ] && [ -f "$T/classes/com/android/tools/test_config.properties" ] && [ "$(cat "$X/.sig" 2>/dev/null)" = "$SIG" ]; then exit 0; fi
rm -rf "$X" "$G"; mkdir -p "$X" "$G" "$T/classes/com/android/tools"
S=(); P=()
for f in "$T"/aar/*.aar; do
  d=$X/$(basename "$f" .aar); mkdir -p "$d"; (cd "$d" && jar xf "$f" classes.jar AndroidManifest.xml res libs)
  # library classes go straight into target/classes: javac and surefire both see them
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && (cd "$T/classes" && jar xf "$j"); done
  P+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  if [ -d "$d/res" ]; then
    # aapt2-only shorthand <id name="x"/> -> aapt1 form
    find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
    S+=(-S "$d/res")
  fi
done
rm -f "$T/classes/META-INF/MANIFEST.MF"
EXTRA=$(printf '%s\n' "${P[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay -J "$G" -M src/main/AndroidManifest.xml -S src/main/res "${S[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -F "$T/resources.ap_" --custom-package res --extra-packages "$EXTRA"
# The holders: each copies one kind of R, so that every holder the sources import reads the one R of this app.
holder() { # holder NAME TYPE
  awk -v cls="$1" -v type="$2" '
    BEGIN { print "package res;\n\n/** Generated from R." type " by tools/resources.sh. */\npublic final class " cls " {" }
    $0 ~ "public static final class " type " \\{" { on = 1; next }
    on && /^    }/ { on = 0 }
    on && /public static final int [A-Za-z0-9_]+=/ { n = $0; sub(/.*int /, "", n); sub(/=.*/, "", n); print "    public static final int " n " = R." type "." n ";" }
    END { print "}" }' "$G/res/R.java" > "$G/res/$1.java"
}
for h in StringIds:string Strings:string IdRes:id Ids:id ViewIds:id Drawables:drawable DrawableIds:drawable \
         LayoutIds:layout Layouts:layout ColorRes:color Colors:color ColorIds:color MenuRes:menu Menus:menu MenuIds:menu StyleRes:style; do
  holder "${h%%:*}" "${h##*:}"
done
echo "$SIG" > "$X/.sig"
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\n' "$B/src/main/AndroidManifest.xml" "$T/resources.ap_" > "$T/classes/com/android/tools/test_config.properties"
