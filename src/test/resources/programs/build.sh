#!/bin/sh
# Builds every *.c here into a binary of the same base name, linked with start.S.
set -e
cd "$(dirname "$0")"
for src in *.c; do
	gcc -m32 -O0 -fno-pie -no-pie -fomit-frame-pointer -maccumulate-outgoing-args \
	    -mpreferred-stack-boundary=2 -fno-stack-protector -fcf-protection=none \
	    -fno-asynchronous-unwind-tables -fno-builtin -nostartfiles -Wl,-z,lazy \
	    -o "${src%.c}" start.S "$src"
done
