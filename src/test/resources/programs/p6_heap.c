#include <stdio.h>
#include <stdlib.h>

int main(void)
{
	int *p;
	int i;
	int n;
	int sum;
	scanf("%i", &n);
	p = malloc(4 * 5);
	for (i = 0; i < 5; i++) {
		p[i] = i * n;
	}
	sum = 0;
	for (i = 0; i < 5; i++) {
		sum = sum + p[i];
	}
	printf("sum %i\n", sum);
	free(p);
	puts("heap done");
	printf("heap done");
	putchar('o');
	putchar('k');
	putchar('\n');
	return 0;
}
