#!/usr/bin/env bash
# Packages src/main/res with the manifest into <build dir>/resources.ap_ (read by Robolectric),
# then fails when aapt's own R gives any name another number than the committed R.java.
set -euo pipefail
export LC_ALL=C
target=${1:-target}
out=$target/aapt-r
rm -rf "$out" && mkdir -p "$out"
aapt package -f -M src/main/AndroidManifest.xml -S src/main/res \
	-I /usr/share/android-framework-res/framework-res.apk \
	-F "$target/resources.ap_" -J "$out"
pairs() { # "class.name=value" per int field of an R.java
	awk '/static final class/ { c = $5 } /static final int [A-Za-z_0-9]+ *=/ { sub(/;.*/, ""); sub(/.*int /, ""); gsub(/ /, ""); print c "." $0 }' "$1" | sort -t= -k1,1
}
pairs src/main/java/com/calmero/howonder_app/R.java > "$out/committed.txt"
pairs "$out/R.java" > "$out/aapt.txt"
bad=$(join -t= "$out/committed.txt" "$out/aapt.txt" | awk -F= '$2 != $3')
if [ -n "$bad" ]; then
	echo "aapt gives these names other numbers than R.java (name=R.java=aapt):" >&2
	echo "$bad" >&2
	exit 1
fi
