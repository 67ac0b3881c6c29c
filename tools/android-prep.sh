#!/usr/bin/env bash
# Android build steps Maven lacks (pom.xml runs it after listing the AARs in target/aar-*.txt): unpack the
# AARs' classes onto the class path, aapt -> R.java and the resource apk, Robolectric's test_config.properties.
set -euo pipefail
BASEDIR=$1
TARGET=$2
FRAMEWORK=$3
AAPT=${AAPT:-aapt}
MANIFEST="$BASEDIR/src/main/AndroidManifest.xml"
GEN="$TARGET/generated-sources/aapt"
APK="$TARGET/resources.ap_"

if ! command -v "$AAPT" >/dev/null || [ ! -f "$FRAMEWORK" ]; then
    echo "android-prep: needs aapt and $FRAMEWORK: apt-get install -y aapt android-framework-res" >&2
    exit 1
fi
if command -v unzip >/dev/null; then
    extract() { unzip -qo "$1" -d "$2"; }
else
    extract() { mkdir -p "$2" && (cd "$2" && jar xf "$1"); }
fi
manifest_package() {
    grep -oE '(^|[[:space:]])package="[^"]+"' "$1" | head -n1 | cut -d'"' -f2
}

# 1. unpack the AARs, put their classes on the class path
unpack() { # <list file> <unpack root> <classes dir>
    rm -rf "$2"
    mkdir -p "$2" "$3"
    [ -s "$1" ] || return 0
    local n=0 aar dir jar
    for aar in $(tr ':' '\n' < "$1"); do
        n=$((n + 1))
        dir="$2/$(printf %03d "$n")-$(basename "$aar" .aar)"
        extract "$aar" "$dir"
        for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
            if [ -f "$jar" ]; then extract "$jar" "$3"; fi
        done
    done
    rm -f "$3/META-INF/MANIFEST.MF"
}
unpack "$TARGET/aar-main.txt" "$TARGET/aar/main" "$TARGET/classes"
unpack "$TARGET/aar-test.txt" "$TARGET/aar/test" "$TARGET/test-classes"

# 2. aapt over the app's res/ and, as overlays, every AAR's res/
res_args=(-S "$BASEDIR/src/main/res")
packages=()
for d in "$TARGET"/aar/main/*/; do
    d=${d%/}
    [ -f "$d/AndroidManifest.xml" ] || continue
    # the support library's resources duplicate androidx.core's: only its classes are used
    case "$(manifest_package "$d/AndroidManifest.xml")" in android.support.*) continue ;; esac
    if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
        # aapt2's shorthand <id name="x"/> (lifecycle 2.3, savedstate 1.1, ...) is unknown to aapt1
        find "$d/res" -path '*/values*/*.xml' -exec \
            sed -i -E 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
        res_args+=(-S "$d/res")
    fi
    packages+=("$(manifest_package "$d/AndroidManifest.xml")")
done
extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)

rm -rf "$GEN"
mkdir -p "$GEN"
"$AAPT" package -f -m --auto-add-overlay -M "$MANIFEST" -I "$FRAMEWORK" "${res_args[@]}" \
    -J "$GEN" -F "$APK" --extra-packages "$extra"

# 3. what Robolectric reads in its binary resources mode
cfg="$TARGET/test-classes/com/android/tools"
mkdir -p "$cfg"
cat > "$cfg/test_config.properties" <<PROPS
android_merged_manifest=$MANIFEST
android_resource_apk=$APK
android_custom_package=$(manifest_package "$MANIFEST")
PROPS
