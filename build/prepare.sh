#!/usr/bin/env bash
# Build step run by Maven in generate-sources (see pom.xml), after the AARs are copied to target/aar:
# puts the AARs' classes on the class path, makes R and the resource APK with Debian's aapt,
# writes Robolectric's test_config.properties, and makes the hosts file and TLS stores that point
# the app's backend host names at the replacement in stubs/.
set -euo pipefail
base=$(cd "$(dirname "$0")/.." && pwd)
target="$base/target"
framework=/usr/share/android-framework-res/framework-res.apk
[ -f "$framework" ] || { echo "prepare.sh: $framework is missing (apt-get install aapt android-framework-res)"; exit 1; }

mkdir -p "$target/classes" "$target/generated-sources/r" "$target/test-classes/com/android/tools"
rm -rf "$target/aar-unpacked"
res_args=()
packages=()
for aar in "$target"/aar/*.aar; do
    dir="$target/aar-unpacked/$(basename "$aar" .aar)"
    mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -q -o "$jar" -d "$target/classes"
    done
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        # aapt v1 does not know the aapt2 shorthand <id name="x"/>.
        find "$dir/res" -path '*values*' -name '*.xml' -exec sed -i -E 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' {} +
        res_args+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
    -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res_args[@]}" \
    -I "$framework" --extra-packages "$extra" \
    -J "$target/generated-sources/r" -F "$target/app.ap_"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/app.ap_
android_custom_package=ls.lsjobseeker
PROPS

# Every host name the app calls, served by the replacement on 127.0.0.1:443.
hosts="careers.example api.careers.example api.example jobportal.example job-board.example jobboard.example jobs.example maps.googleapis.com"
tls="$target/tls"
mkdir -p "$tls"
{ echo "127.0.0.1 localhost"; for h in $hosts; do echo "127.0.0.1 $h"; done; } > "$tls/hosts"
if [ ! -f "$tls/truststore.p12" ]; then
    san=$(for h in localhost $hosts; do printf 'dns:%s,' "$h"; done)
    keytool -genkeypair -alias backend -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=localhost" \
        -ext "san=${san%,}" -keystore "$tls/backend.p12" -storetype PKCS12 -storepass changeit -keypass changeit -noprompt
    keytool -exportcert -alias backend -keystore "$tls/backend.p12" -storepass changeit -file "$tls/backend.cer"
    keytool -importcert -alias backend -file "$tls/backend.cer" -keystore "$tls/truststore.p12" \
        -storetype PKCS12 -storepass changeit -noprompt
fi
