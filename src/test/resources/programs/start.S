/* Classic i386 _start (pre-2.34 crt1.o layout): main's address is the imm32 at entry+0x18. */
	.text
	.globl	_start
	.type	_start, @function
_start:
	xorl	%ebp, %ebp
	popl	%esi			/* argc */
	movl	%esp, %ecx		/* argv */
	andl	$0xfffffff0, %esp
	pushl	%eax			/* padding */
	pushl	%esp			/* stack_end */
	pushl	%edx			/* rtld_fini */
	.byte	0x68			/* push imm32 0: fini (5-byte form keeps main at +0x18) */
	.long	0
	.byte	0x68			/* push imm32 0: init */
	.long	0
	pushl	%ecx			/* argv */
	pushl	%esi			/* argc */
	pushl	$main
	call	__libc_start_main
	hlt
	.size	_start, .-_start

	.section .rodata
	.globl	_IO_stdin_used
	.type	_IO_stdin_used, @object
	.size	_IO_stdin_used, 4
	.p2align 2
_IO_stdin_used:
	.long	0x20001

/* Zero word after .rodata: ends the jump-table scan. */
	.section .rodata1,"a",@progbits
	.p2align 2
	.long	0

	.section .note.GNU-stack,"",@progbits
