#!/usr/bin/env bash
# Called by the pom (generate-sources): puts the AndroidX libraries on the class paths, makes R and
# the resource apk with Debian's aapt, writes Robolectric's test_config.properties, and makes the
# stand-ins' TLS certificate. Run from the project's base directory.
set -euo pipefail
T="$PWD/target"
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk

# Each AAR unzipped into a folder of its own; its classes (and plain jars) into the output folder.
unpack() {
    local dest=$1; shift
    mkdir -p "$dest"
    for f in "$@"; do
        local name; name=$(basename "$f"); name=${name%.*}
        case "$f" in
            *.aar)
                local d="$T/aar/$name"
                rm -rf "$d"; mkdir -p "$d"; unzip -qo "$f" -d "$d"
                [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$dest"
                for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$dest"; done ;;
            *.jar) unzip -qo "$f" -d "$dest" ;;
        esac
    done
    return 0
}
if [ ! -f "$T/aar/.done" ]; then
    unpack "$T/classes" "$T"/libs/main/*
    main_aars=$(cd "$T/aar" && ls)
    unpack "$T/test-classes" "$T"/libs/test/*
    echo "$main_aars" > "$T/aar/.done"
fi

# aapt1 reads neither <id name=".."/> nor the API 31 attr android:lStar.
res_args=(); packages=()
for name in $(cat "$T/aar/.done"); do
    d="$T/aar/$name"
    [ -d "$d/res" ] || continue
    for x in "$d"/res/values*/*.xml; do
        [ -f "$x" ] || continue
        sed -i -e 's|<id name="\([^"]*\)"/>|<item type="id" name="\1"/>|g' \
               -e 's|<attr name="android:lStar"/>|<attr format="float" name="android_lStar"/>|g' "$x"
    done
    res_args+=(-S "$d/res")
    if [ -s "$d/R.txt" ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
    fi
done

GEN="$T/generated-sources/r"
rm -rf "$GEN"; mkdir -p "$GEN" "$T/assets"
aapt package -f -m -J "$GEN" -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
    --auto-add-overlay --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -I "$FRAMEWORK" -F "$T/lorderen.ap_"
# The first commit's R.java, whose ids public.xml pins, is the one compiled.
rm -f "$GEN/com/lorderen/R.java"

mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/lorderen.ap_
android_merged_assets=$T/assets
android_custom_package=com.lorderen
EOF

# The stand-ins' certificate (stubs/), for the names in stubs/hosts; the tests trust it.
S="$T/stubs"
if [ ! -f "$S/truststore.p12" ]; then
    mkdir -p "$S"
    names=$(grep -v '^#' stubs/hosts | awk 'NF { for (i = 2; i <= NF; i++) printf "dns:%s,", $i }')
    keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 3650 -dname CN=stubs \
        -ext "SAN=${names%,}" -keystore "$S/keystore.p12" -storetype PKCS12 -storepass stubpass -keypass stubpass
    keytool -exportcert -alias stub -keystore "$S/keystore.p12" -storepass stubpass -file "$S/stub.crt"
    keytool -importcert -noprompt -alias stub -file "$S/stub.crt" -keystore "$S/truststore.p12" \
        -storetype PKCS12 -storepass stubpass
fi
