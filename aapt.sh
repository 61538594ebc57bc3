#!/usr/bin/env bash
# Android build step, run by Maven before compiling: puts the classes of the AARs that Maven
# copied to target/aars on the class path, makes R and the resource package (.ap_) with Debian's
# aapt from src/main/res and the AARs' res, and tells Robolectric where the manifest and the
# package are.
set -euo pipefail
cd "$(dirname "$0")"
root=$(pwd)
mkdir -p target/classes target/test-classes/com/android/tools target/generated-sources/r
res=() packages=()
for aar in target/aars/*.aar; do
	dir=${aar%.aar}
	rm -rf "$dir"
	unzip -qo "$aar" -d "$dir"
	# Robolectric's AARs (androidx.test) serve the tests only.
	case ${aar##*/} in
	androidx.*) out=target/test-classes ;;
	*) out=target/classes
		[ -d "$dir/res" ] && res+=(-S "$dir/res")
		[ -s "$dir/R.txt" ] && packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")") ;;
	esac
	[ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d $out
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" -A src/main/assets \
	-I /usr/share/android-framework-res/framework-res.apk --extra-packages "$(IFS=:; echo "${packages[*]}")" \
	-J target/generated-sources/r -F target/mythology.ap_
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\n' "$root/src/main/AndroidManifest.xml" "$root/target/mythology.ap_" \
	> target/test-classes/com/android/tools/test_config.properties
