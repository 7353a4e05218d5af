#!/usr/bin/env bash
# Unpacks each AAR that Maven copied to target/aar: its classes.jar goes onto the class path
# (target/classes, or target/test-aar-classes for test-scope AARs), its res/ to aapt.
# aapt then writes R.java for the app and every library package, and the resources file
# that Robolectric reads. Also makes the stand-in server's self-signed certificate.
set -euo pipefail
target=target
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$target/classes" "$target/test-aar-classes" "$target/generated-sources/r" "$target/aar-unpacked"
res_args=()
packages=()
for aar in "$target"/aar/*.aar; do
    name=$(basename "$aar" .aar)
    dir="$target/aar-unpacked/$name"
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir"
        (cd "$dir" && jar xf "$OLDPWD/$aar")
    fi
    case "$name" in
        androidx.test*) out="$target/test-aar-classes" ;;
        *) out="$target/classes" ;;
    esac
    [ -f "$dir/classes.jar" ] && (cd "$out" && jar xf "$OLDPWD/$dir/classes.jar")
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_args+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
    [ -d "$dir/assets" ] && res_args+=(-A "$dir/assets")
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
    -I "$framework" --extra-packages "$extra" \
    -J "$target/generated-sources/r" -F "$target/resources.ap_"

keystore="$target/standin.jks"
if [ ! -f "$keystore" ]; then
    keytool -genkeypair -keystore "$keystore" -storepass standin -keypass standin -alias standin \
        -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=taxi.example" \
        -ext "SAN=dns:taxi.example,dns:api.example,dns:taxi-app.example,dns:api.taxi.example,dns:taxi-api.example,dns:maps.googleapis.com,ip:127.0.0.1" >/dev/null 2>&1
fi
