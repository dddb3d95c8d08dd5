#!/usr/bin/env bash
# Android half of the Maven build: unpacks the AARs onto the class paths, jetifies SmartRefreshLayout,
# runs Debian's aapt (R for every package and the resources apk Robolectric reads) and writes the
# source lists for kotlinc and javac.
set -euo pipefail
cd "$BASEDIR"
CLASSES="$TARGET/classes"; TEST_CLASSES="$TARGET/test-classes"; EXPLODED="$ANDROID_DIR/exploded"
mkdir -p "$CLASSES" "$TEST_CLASSES" "$EXPLODED" "$R_SOURCES"

unpack() { # zip dir
  if command -v unzip >/dev/null; then unzip -qo "$1" -d "$2"; else (mkdir -p "$2" && cd "$2" && jar xf "$1"); fi
}

# SmartRefreshLayout is compiled against android.support: explode a jetified (androidx) copy instead.
JETIFIED="$ANDROID_DIR/jetified"; mkdir -p "$JETIFIED"
aars=()
for aar in "$ANDROID_DIR"/aar-main/*.aar; do
  case "$(basename "$aar")" in
    refresh-*)
      out="$JETIFIED/$(basename "$aar")"
      [ -s "$out" ] || "$JAVA_BIN" -cp "$ANDROID_DIR/jetifier/*" "$BASEDIR/build/Jetify.java" "$aar" "$out" 2>/dev/null
      aars+=("$out") ;;
    *) aars+=("$aar") ;;
  esac
done

packages=(com.btys.app com.valretro.app)
res_dirs=()
for aar in "${aars[@]}"; do
  name=$(basename "$aar" .aar); dir="$EXPLODED/$name"
  unpack "$aar" "$dir"
  [ -f "$dir/classes.jar" ] && unpack "$dir/classes.jar" "$CLASSES"
  for j in "$dir"/libs/*.jar; do [ -e "$j" ] && unpack "$j" "$CLASSES"; done
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && packages+=("$pkg")
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    # aapt v1 rejects two aapt2 constructs: <id name=".."/> and formats on android: attrs in styleables
    find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i \
      -e 's|<id name="\([^"]*\)"\s*/>|<item type="id" name="\1"/>|g' \
      -e 's|<attr format="[^"]*" name="\(android:[^"]*\)"\s*/>|<attr name="\1"/>|g' \
      -e 's|<attr name="\(android:[^"]*\)" format="[^"]*"\s*/>|<attr name="\1"/>|g' {} +
    res_dirs+=(-S "$dir/res")
  fi
done
for aar in "$ANDROID_DIR"/aar-test/*.aar; do
  [ -e "$aar" ] || continue
  dir="$EXPLODED/test-$(basename "$aar" .aar)"
  unpack "$aar" "$dir"
  [ -f "$dir/classes.jar" ] && unpack "$dir/classes.jar" "$TEST_CLASSES"
done
rm -f "$TEST_CLASSES"/META-INF/*.kotlin_module

# aapt v1 needs every @+id declared before forward @id references (the app's and the AARs' layouts)
ids="$ANDROID_DIR/app-ids/res/values"; mkdir -p "$ids"
{ echo '<?xml version="1.0" encoding="utf-8"?>'; echo '<resources>'
  { grep -rhoE '@\+id/[A-Za-z0-9_]+' $( [ -d src/main/res ] && echo src/main/res ) "$EXPLODED"/*/res 2>/dev/null || true; } \
    | sed 's|@+id/||' | sort -u | sed 's|.*|  <item type="id" name="&"/>|'
  echo '</resources>'; } > "$ids/app_ids.xml"

extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)
app_res=(); [ -d src/main/res ] && app_res=(-S src/main/res)
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml \
  "${app_res[@]}" -S "$ANDROID_DIR/app-ids/res" "${res_dirs[@]}" \
  -I "$FRAMEWORK_RES" --extra-packages "$extra" -J "$R_SOURCES" -F "$ANDROID_DIR/resources.ap_"

# Source lists: everything under src/main/java and stubs/.
{ find src/main/java -name '*.kt' -o -name '*.java'; [ -d stubs ] && find stubs -name '*.kt' -o -name '*.java'; } | sort | sed "s|^|$BASEDIR/|" > "$ANDROID_DIR/sources.txt"
{ cat "$ANDROID_DIR/sources.txt"; echo "$R_SOURCES"; } > "$ANDROID_DIR/kotlin-sources.txt"
{ grep '\.java$' "$ANDROID_DIR/sources.txt" || true; find "$R_SOURCES" -name '*.java'; } > "$ANDROID_DIR/java-sources.txt"
